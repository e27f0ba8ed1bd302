/*
 * Prepares the files for an ANC coefficient run and wraps the native library calls that carry it
 * out. init points every path field at the chosen directories, empties the six agent and partner
 * FIR and complex files, and copies up to ten input files into the output directory. writeFirFile
 * and writePzFirFile then append scaled coefficient text for one side, and calculateAncFfCoef,
 * calculateDefaultAncCoef and getDevicePz hand those paths to the native library. All state is
 * static and shared, so a later setPaths or init redirects every call made after it.
 */
package app.anc2;

import android.os.Environment;
import android.util.Log;

import role.FotaRole;
import util.ByteUtils;

import com.lorvevel.libNativeAnc1568.NativeAnc1568;
import com.lorvevel.liblogger.LorvevelLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public abstract class AncCoefManager {

    /**
     * Prepended to output file names so agent and partner results can share outputDir, for example
     * agent_sz_fir_new.txt and partner_sz_fir_new.txt.
     */
    public static final String agentPrefix = "agent_";

    /**
     * Both defaults name the same folder and are resolved once, when the class loads; setPaths
     * replaces them.
     */
    public static String inputDir = Environment.getExternalStorageDirectory().getPath() + "/Documents/Contoso/Log/AB1568/AncUserTrigger/";
    public static String outputDir = Environment.getExternalStorageDirectory().getPath() + "/Documents/Contoso/Log/AB1568/AncUserTrigger/";

    // input
    public static String utParaPath;
    public static String lossWeightPath;
    public static String lossPenaltyPath;
    public static String lossLimitPath;
    public static String lossFilterGainLimitPath;
    public static String szFeedbackPath;
    public static String wzBestFilterPath;
    public static String wzFeedbackFilterPath;
    public static String pzp2Path;
    public static String pzpPath;
    // output
    public static String agentSzFirPath;
    public static String agentPzComplexPath;
    public static String agentPzFirPath;
    public static String agentBqCoefPath;
    public static String agentFreqRespPath;
    public static String agentPerformanceNewPath;
    public static String agentPerformanceOldPath;
    public static String agentLogPath;

    public static final String partnerPrefix = "partner_";
    // output
    public static String partnerSzFirPath;
    public static String partnerPzComplexPath;
    public static String partnerPzFirPath;
    public static String partnerBqCoefPath;
    public static String partnerFreqRespPath;
    public static String partnerPerformanceNewPath;
    public static String partnerPerformanceOldPath;
    public static String partnerLogPath;



    public static final String szFirNewFile = "sz_fir_new.txt";
    public static final String pzComplexFile = "pz_cmplx.txt";
    public static final String pzFirFile = "pz_fir.txt";
    public static final String performanceNewFile = "performance_new.csv";
    public static final String performanceOldFile = "performance_old.csv";
    public static final String bqCoefFile = "bq_coef.txt";
    public static final String outputFreqRespFile = "output_24k_freq_resp.txt";
    public static final String logFile = "log.txt";
    public static final String utParaFile = "ut_para.txt";
    public static final String lossWeightFile = "loss_weight.txt";
    public static final String lossPenaltyFile = "loss_penalty.txt";
    public static final String lossLimitFile = "loss_limit.txt";
    public static final String lossFilterGainLimitFile = "loss_filtergainlimit.txt";
    public static final String szFeedbackFile = "sz_fb.txt";
    public static final String wzFeedbackFilterFile = "wz_fb_filter.txt";
    public static final String wzBestFilterFile = "wz_best_filter.txt";
    public static final String pzp2File = "Pzp2.txt";
    public static final String pzpFile = "Pzp.txt";

    /**
     * Passed unchanged as the first three arguments of getAncCoef and getDefaultAncCoef;
     * channelCount also goes to getPzStatus.
     */
    public static final int channelCount = 1;
    public static final int filterOrder = 3;
    public static final int ancMode = 1;

    public static final LorvevelLogger logger = LorvevelLogger.getInstance();

    /**
     * Cleared by init and overwritten on each failure, so it holds only the latest failure
     * reason.
     */
    public static String errorMessage = "";

    public static int retryCount = 3;

    static {
        // These are the starting values before the first setPaths call. Inputs are rooted at
        // inputDir here but at outputDir in setPaths, so the two give the same strings only while
        // both directories are equal, as the defaults are.
        utParaPath = inputDir + utParaFile;
        lossWeightPath = inputDir + lossWeightFile;
        lossPenaltyPath = inputDir + lossPenaltyFile;
        lossLimitPath = inputDir + lossLimitFile;
        lossFilterGainLimitPath = inputDir + lossFilterGainLimitFile;
        szFeedbackPath = inputDir + szFeedbackFile;
        wzBestFilterPath = inputDir + wzBestFilterFile;
        wzFeedbackFilterPath = inputDir + wzFeedbackFilterFile;
        pzp2Path = inputDir + pzp2File;
        pzpPath = inputDir + pzpFile;

        agentSzFirPath = outputDir + agentPrefix + szFirNewFile;
        agentPzComplexPath = outputDir + agentPrefix + pzComplexFile;
        agentPzFirPath = outputDir + agentPrefix + pzFirFile;
        agentBqCoefPath = outputDir + agentPrefix + bqCoefFile;
        agentFreqRespPath = outputDir + agentPrefix + outputFreqRespFile;
        agentPerformanceNewPath = outputDir + agentPrefix + performanceNewFile;
        agentPerformanceOldPath = outputDir + agentPrefix + performanceOldFile;
        agentLogPath = outputDir + agentPrefix + logFile;

        partnerSzFirPath = outputDir + partnerPrefix + szFirNewFile;
        partnerPzComplexPath = outputDir + partnerPrefix + pzComplexFile;
        partnerPzFirPath = outputDir + partnerPrefix + pzFirFile;
        partnerBqCoefPath = outputDir + partnerPrefix + bqCoefFile;
        partnerFreqRespPath = outputDir + partnerPrefix + outputFreqRespFile;
        partnerPerformanceNewPath = outputDir + partnerPrefix + performanceNewFile;
        partnerPerformanceOldPath = outputDir + partnerPrefix + performanceOldFile;
        partnerLogPath = outputDir + partnerPrefix + logFile;

    }

    /**
     * Returns true only when every step succeeds, and each false return leaves a reason in
     * errorMessage. The write and calculate methods rely on it running first, because it sets the
     * path fields and empties the FIR files they append to.
     */
    public static boolean init(String input, String output) {
        try {
            logger.d("b", "info init()");
            errorMessage = "";
            // Paths are set before checkPaths because checkPaths tests inputDir and outputDir.
            setPaths(input, output);
            if (!checkPaths()) {
                return false;
            }
            String[] paths = {
                    agentSzFirPath,
                    agentPzComplexPath,
                    agentPzFirPath,
                    partnerSzFirPath,
                    partnerPzComplexPath,
                    partnerPzFirPath
            };
            // writeFirFile and writePzFirFile open these files in append mode, so recreating them
            // empty keeps one header and one set of values per file. The bq coefficient, frequency
            // response, performance and log outputs are not reset here.
            for (int i=0;i<paths.length;i++) {
                logger.d("b", "info delete and create new file: " + paths[i]);
                File file = new File(paths[i]);
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
            };
            String[] files = {
                    utParaFile,
                    lossWeightFile,
                    lossPenaltyFile,
                    lossLimitFile,
                    lossFilterGainLimitFile,
                    szFeedbackFile,
                    wzBestFilterFile,
                    wzFeedbackFilterFile,
                    pzp2File,
                    pzpFile
            };
            for (int i=0;i<files.length;i++) {
                // Existence is checked in inputDir, and the copy goes to outputDir unless both
                // name the same file. The input paths set by setPaths point at those copies.
                File file = new File(inputDir + files[i]);
                if (!file.exists() && files[i].equals(lossFilterGainLimitFile)) {
                    // The filter gain limit is optional; no earlier run's copy is left behind.
                    new File(outputDir + files[i]).delete();
                    continue;
                }
                // Every other input is required. The first missing one stops init, and files
                // copied before it stay in outputDir.
                if (!file.exists()) {
                    errorMessage = "please check input file (" + files[i] + ").";
                    return false;
                }
                logger.d("b", "copy file: " + files[i]);
                // Canonical paths make spellings such as /a/b/ and /a/./b/ compare equal. Copying
                // a file onto itself would empty it when copyFile opens the output stream, before
                // anything is read.
                if (!file.getCanonicalPath().equals(new File(outputDir + files[i]).getCanonicalPath())) {
                    copyFile(inputDir + files[i], outputDir + files[i]);
                }
            }
            logger.d("b", "init done");
            return true;
        } catch (Exception exception) {
            Log.e("b", exception.getMessage());
            errorMessage = "exception happened.";
            return false;
        }
    }

    /**
     * Input-file paths are rooted at output, not input, so they name the copies init makes. The
     * native calls read those copies.
     */
    public static void setPaths(String input, String output) {
        // Nothing is checked here; checkPaths does that. File names are appended to the directory
        // strings as they are, so output "/sdcard/out/" gives "/sdcard/out/ut_para.txt" while
        // "/sdcard/out" would give "/sdcard/outut_para.txt".
        inputDir = input;
        outputDir = output;
        utParaPath = output + utParaFile;

        lossWeightPath = output + lossWeightFile;
        lossPenaltyPath = output + lossPenaltyFile;
        lossLimitPath = output + lossLimitFile;
        lossFilterGainLimitPath = output + lossFilterGainLimitFile;
        szFeedbackPath = output + szFeedbackFile;
        wzFeedbackFilterPath = output + wzFeedbackFilterFile;
        wzBestFilterPath = output + wzBestFilterFile;
        pzp2Path = output + pzp2File;
        pzpPath = output + pzpFile;

        agentSzFirPath = output + agentPrefix + szFirNewFile;
        agentPzComplexPath = output + agentPrefix + pzComplexFile;
        agentPzFirPath = output + agentPrefix + pzFirFile;
        agentBqCoefPath = output + agentPrefix + bqCoefFile;
        agentFreqRespPath = output + agentPrefix + outputFreqRespFile;
        agentPerformanceNewPath = output + agentPrefix + performanceNewFile;
        agentPerformanceOldPath = output + agentPrefix + performanceOldFile;
        agentLogPath = output + agentPrefix + logFile;

        partnerSzFirPath = output + partnerPrefix + szFirNewFile;
        partnerPzComplexPath = output + partnerPrefix + pzComplexFile;
        partnerPzFirPath = output + partnerPrefix + pzFirFile;
        partnerBqCoefPath = output + partnerPrefix + bqCoefFile;
        partnerFreqRespPath = output + partnerPrefix + outputFreqRespFile;
        partnerPerformanceNewPath = output + partnerPrefix + performanceNewFile;
        partnerPerformanceOldPath = output + partnerPrefix + performanceOldFile;
        partnerLogPath = output + partnerPrefix + logFile;
    }

    /**
     * The input path only has to exist; it need not be a directory. A missing output directory is
     * made with mkdir, which creates one level only, so if its parent is missing it stays absent
     * and the isDirectory test fails. A path naming an existing plain file fails the same way.
     */
    public static boolean checkPaths() {
        File inputFile = new File(inputDir);
        File outputFile = new File(outputDir);
        if (!inputFile.exists()) {
            errorMessage = "please check input path is invalid.";
            return false;
        }
        if (!outputFile.exists()) {
            outputFile.mkdir();
        }
        if (!outputFile.isDirectory()) {
            errorMessage = "please check output path is invalid.";
            return false;
        }
        return true;
    }

    /**
     * Replaces the contents of to with the bytes of from, creating parent folders first and
     * copying in 1024-byte chunks until read reports end of stream. IOException reaches the
     * caller; init turns it into a false return.
     */
    public static void copyFile(String from, String to) throws IOException {

            File source = new File(from);
            File dest = new File(to);
            if (!dest.getParentFile().exists()) {
                dest.getParentFile().mkdirs();
            }
            if (!dest.exists()) {
                dest.createNewFile();
            }
            FileInputStream fis = null;
            FileOutputStream fos = null;
            try {
                fis = new FileInputStream(source);
                // Opened without append, so any earlier content of dest is replaced rather than
                // extended.
                fos = new FileOutputStream(dest);
                byte[] buf = new byte[1024];
                int i ;
                while ((i = fis.read(buf)) > 0) {
                    fos.write(buf, 0, i);
                    fos.flush();
                }
            } finally {
                if (fis != null) { fis.close(); }
                if (fos != null) { fos.close(); }
            }

    }

    /**
     * Appends a header and 900 decimal values to the role's pz_fir file. Each value is read from
     * four bytes of data and divided by 2 to the power of the head bit the native library reports,
     * so data needs at least 3600 bytes (900 × 4).
     */
    public static boolean writePzFirFile(FotaRole role, byte[] data) {
        try {
            if (!checkPaths()) {
                return false;
            }
            // -1 marks a head bit that was not obtained, whether the native call threw or returned
            // -1 itself; in both cases nothing is written.
            int headBit = -1;
            try {
                headBit = NativeAnc1568.getPzHeadbit();
            } catch (Exception e) {
                Log.e("b", e.getMessage());
            }
            if (headBit == -1) {
                return false;
            }
            // Any role other than AGENT writes the partner file.
            File file = (role == FotaRole.AGENT) ? new File(agentPzFirPath) : new File(partnerPzFirPath);
            // Append mode adds to whatever the file already holds, which is why init empties it
            // first.
            FileOutputStream output = new FileOutputStream(file,true);
            int count = 900;
            // The leading 900 in the header equals count, so the two must change together.
            output.write("900 48000 AB156X FIR\n".getBytes());
            for(int i=0;i < count;i++) {
                // Bytes i*4 to i*4+3 form value i, so i = 899 reads bytes 3596 to 3599. With a
                // head bit of 24, a raw 16777216 becomes 1.0 and 8388608 becomes 0.5. If data is
                // shorter, the index exception is caught below and false is returned after the
                // header and the earlier values are already in the file.
                double k = ByteUtils.bytesToInt(new byte[] {data[i*4], data[i*4+1], data[i*4+2], data[i*4+3]}) / Math.pow(2,headBit);
                // Locale.US fixes '.' as the decimal mark whatever the device locale, so 0.5 is
                // written as 0.5000000000.
                String kstr = String.format(Locale.US, "%.10f\n", k);
                output.write(kstr.getBytes());
            }
            return true;
        } catch (Exception e) {
            Log.e("b", e.getMessage());
            return false;
        }
    };

    /**
     * Works like writePzFirFile, but writes the role's sz_fir_new file with 760 values and a fixed
     * divisor of 2^28 instead of a queried head bit. data needs at least 3040 bytes.
     */
    public static boolean writeFirFile(FotaRole role, byte[] data) {
        try {
            if (!checkPaths()) {
                return false;
            }
            File file = (role == FotaRole.AGENT) ? new File(agentSzFirPath) : new File(partnerSzFirPath);
            FileOutputStream output = new FileOutputStream(file,true);
            int count = 760;
            output.write("760 48000 AB156X FIR\n".getBytes());
            for(int i=0;i < count;i++) {
                // A raw 134217728 (2^27) becomes 0.5000000000, and 268435456 (2^28) becomes
                // 1.0000000000.
                double k = ByteUtils.bytesToInt(new byte[] {data[i*4], data[i*4+1], data[i*4+2], data[i*4+3]}) / Math.pow(2,28);
                String kstr = String.format(Locale.US, "%.10f\n", k);
                output.write(kstr.getBytes());
            }
            return true;
        } catch (Exception e) {
            Log.e("b", e.getMessage());
            return false;
        }
    };

    /**
     * Returns null if the native result is null or has fewer than five elements. Otherwise it
     * returns five elements in the native order, with element 2 replaced by the 188-byte pages
     * array. The FIR paths it passes are the files writeFirFile and writePzFirFile fill, so those
     * calls come first.
     */
    public static Object[] calculateAncFfCoef(FotaRole role, int version, int noiseLevel, float speed, float temp, int brand) {
        logger.d("b", "calculate ANC FF coef start (" + (role == FotaRole.AGENT ? "agent" : "partner") + ")");
        // The brand is narrowed to 16 bits: 70000 becomes 4464 (70000 − 65536), and 40000 becomes
        // −25536.
        short brandValue = (short)brand;
        String utParaPath = AncCoefManager.utParaPath;
        // Output paths follow the role, and any role other than AGENT takes the partner files;
        // input paths are the same for both roles.
        String szFirNewPath = role == FotaRole.AGENT ? agentSzFirPath : partnerSzFirPath;
        String szFeedbackPath = AncCoefManager.szFeedbackPath;
        String pzCmplxPath = role == FotaRole.AGENT ? agentPzComplexPath : partnerPzComplexPath;
        String pzFirPath = role == FotaRole.AGENT ? agentPzFirPath : partnerPzFirPath;
        String Pzp2Path = AncCoefManager.pzp2Path;
        String PzpPath = AncCoefManager.pzpPath;
        String lossWeightPath = AncCoefManager.lossWeightPath;
        String lossPenaltyPath = AncCoefManager.lossPenaltyPath;
        String lossFilterGainLimitPath = AncCoefManager.lossFilterGainLimitPath;
        String lossLimitPath = AncCoefManager.lossLimitPath;
        String wzBestFilterPath = AncCoefManager.wzBestFilterPath;
        String wzFeedbackFilterPath = AncCoefManager.wzFeedbackFilterPath;
        String bqCoefPath = role == FotaRole.AGENT ? agentBqCoefPath : partnerBqCoefPath;
        String freqRespPath = role == FotaRole.AGENT ? agentFreqRespPath : partnerFreqRespPath;
        String performanceNewPath = role == FotaRole.AGENT ? agentPerformanceNewPath : partnerPerformanceNewPath;
        String performanceOldPath = role == FotaRole.AGENT ? agentPerformanceOldPath : partnerPerformanceOldPath;
        String logPath = role == FotaRole.AGENT ? agentLogPath : partnerLogPath;
        Object[] coef = NativeAnc1568.getAncCoef(
                channelCount,
                filterOrder,
                ancMode,
                1,
                version,
                noiseLevel,
                speed,
                temp,
                brandValue,
                utParaPath,
                szFirNewPath,
                szFeedbackPath,
                pzCmplxPath,
                pzFirPath,
                Pzp2Path,
                PzpPath,
                lossWeightPath,
                lossPenaltyPath,
                lossFilterGainLimitPath,
                lossLimitPath,
                wzBestFilterPath,
                wzFeedbackFilterPath,
                null,
                bqCoefPath,
                1024,
                freqRespPath,
                performanceNewPath,
                performanceOldPath,
                logPath
        );
        logger.d("b", "calculateANC ANC FF coef end (" + (role == FotaRole.AGENT ? "agent" : "partner") + ")");
        // Five elements are needed because indices 0 to 4 are read below.
        if (coef == null || coef.length < 5) {
            logger.d("b", "calculating ANC FF coef result: null (" + (role == FotaRole.AGENT ? "agent" : "partner") + ")");
            return null;
        }
        // The casts expect Integer, Integer, byte[], Double and Integer in this order; any other
        // type throws ClassCastException here.
        int ancStatus = (int)coef[0];
        int uuThreshold = (int)coef[1];
        byte[] coefResult = (byte[])coef[2];
        double ffGain = (double)coef[3];
        int ffGainTabNo = (int)coef[4];
        logger.d("b", String.format(Locale.US,"calculating ANC FF coef result: null (%s) mobile status=%d, uu thrd=%d, result=%s, ffGain=%f, ffGainStatus=%d", role == FotaRole.AGENT ? "agent" : "partner", ancStatus, uuThreshold, ByteUtils.toHexString("", coefResult), ffGain, ffGainTabNo));

        // Bytes 0–1 of pages are 0x11 and bytes 2–3 are coefResult[0..1]. Bytes 4–7 are the last
        // four bytes of coefResult, and bytes 8 onward run from coefResult[4] up to its
        // fifth-from-last byte. coefResult[2..3] are not carried over.
        byte[] pages = new byte[188];
        pages[0] = (byte)0x11;
        pages[1] =  (byte)0x11;
        pages[2] =  coefResult[0];
        pages[3] =  coefResult[1];

        System.arraycopy(coefResult, coefResult.length-4, pages, 4, 4);

        // A 188-byte coefResult moves 180 bytes into pages[8..187], filling it exactly. A shorter
        // one leaves zeros at the end, and one longer than 188 bytes or shorter than 8 makes
        // arraycopy throw.
        System.arraycopy(coefResult, 4, pages, 8, coefResult.length-8);

        logger.d("b", "Transfer to ANC FF coef: (" + (role == FotaRole.AGENT ? "agent" : "partner") + ") " + ByteUtils.toHexString("", pages) + " ");
        coef = new Object[]{ancStatus, uuThreshold, pages, ffGain, ffGainTabNo};
        return coef;
    }

    /**
     * Runs the native default calculation, giving it the wz best filter input and the role's bq
     * coefficient and frequency response paths. Returns null on a null or empty native result;
     * otherwise it returns a one-element array holding the 188-byte pages.
     */
    public static Object[] calculateDefaultAncCoef(FotaRole role) {
        logger.d("b", "calculate default ANC coef start (" + (role == FotaRole.AGENT ? "agent" : "partner") + ")");
        String wzBestFilterPath = AncCoefManager.wzBestFilterPath;
        String bqCoefPath = role == FotaRole.AGENT ? agentBqCoefPath : partnerBqCoefPath;
        String freqRespPath = role == FotaRole.AGENT ? agentFreqRespPath : partnerFreqRespPath;
        Object[] coef = NativeAnc1568.getDefaultAncCoef(
                channelCount,
                filterOrder,
                ancMode,
                wzBestFilterPath,
                bqCoefPath,
                1024,
                freqRespPath
        );
        logger.d("b", "calculate default ANC coef end (" + (role == FotaRole.AGENT ? "agent" : "partner") + ")");
        // Only element 0, the coefficient bytes, is read, so one element is enough.
        if (coef == null || coef.length < 1) {
            logger.d("b", "calculating default ANC coef result: null (" + (role == FotaRole.AGENT ? "agent" : "partner") + ")");
            return null;
        }
        byte[] coefResult = (byte[])coef[0];
        logger.d("b", "calculating ANC FF coef result: null (" + (role == FotaRole.AGENT ? "agent" : "partner") + ") result=" + ByteUtils.toHexString("", coefResult));

        // Same packing as in calculateAncFfCoef, including the 188-byte size and the dropped bytes
        // 2–3, so the two must change together.
        byte[] pages = new byte[188];
        pages[0] = (byte)0x11;
        pages[1] =  (byte)0x11;
        pages[2] =  coefResult[0];
        pages[3] =  coefResult[1];

        System.arraycopy(coefResult, coefResult.length-4, pages, 4, 4);

        System.arraycopy(coefResult, 4, pages, 8, coefResult.length-8);

        logger.d("b", "Transfer to ANC FF coef: (" + (role == FotaRole.AGENT ? "agent" : "partner") + ") " + ByteUtils.toHexString("", pages) + " ");
        coef = new Object[]{pages};
        return coef;
    }

    /**
     * Returns the status the native library gives for the role's pz_fir and pz_cmplx files, or -1
     * when the result is null or has fewer than two elements. Here any role other than PARTNER
     * reads the agent files. fit_pz is logged but not returned.
     */
    public static int getDevicePz(int brand, FotaRole role) {
        String pzPath = role == FotaRole.PARTNER ? partnerPzFirPath : agentPzFirPath;
        String pzCoefPath = role == FotaRole.PARTNER ? partnerPzComplexPath : agentPzComplexPath;

        Object[] coef = NativeAnc1568.getPzStatus(
                channelCount,
                brand,
                pzPath,
                pzCoefPath
        );
        if (coef != null && coef.length >= 2) {
            int pzStatus = (int)coef[0];
            double fit_pz = (double)coef[1];
            logger.d("b", (role == FotaRole.PARTNER ? "Partner" : "Agent") + " calculated device status Pz = " + pzStatus);
            logger.d("b", (role == FotaRole.PARTNER ? "Partner" : "Agent") + " calculated device status fit_pz = " + fit_pz);
            return pzStatus;
        }
        return -1;
    }
}
