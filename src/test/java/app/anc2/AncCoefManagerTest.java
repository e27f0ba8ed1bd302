package app.anc2;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import role.FotaRole;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Preparing the user trigger files: the input checks with their messages, and the FIR file format
 * written from the device's data.
 */
@RunWith(RobolectricTestRunner.class)
public class AncCoefManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static final String[] INPUTS = {"ut_para.txt", "loss_weight.txt", "loss_penalty.txt", "loss_limit.txt", "sz_fb.txt",
            "wz_best_filter.txt", "wz_fb_filter.txt", "Pzp2.txt", "Pzp.txt"};

    /** Writes each input file but the one left out, holding its own name. */
    private static void writeInputs(File dir, String leftOut) throws Exception {
        for (String name : INPUTS) {
            if (!name.equals(leftOut)) {
                try (FileWriter writer = new FileWriter(new File(dir, name))) {
                    writer.write(name);
                }
            }
        }
    }

    @Test
    public void missingInputsAreNamed() throws Exception {
        String out = folder.getRoot().getPath() + "/out/";
        assertFalse(AncCoefManager.init(folder.getRoot().getPath() + "/nowhere/", out));
        assertEquals("please check input path is invalid.", AncCoefManager.errorMessage);

        File in = folder.newFolder("in");
        writeInputs(in, "sz_fb.txt");
        assertFalse(AncCoefManager.init(in.getPath() + "/", out));
        assertEquals("please check input file (sz_fb.txt).", AncCoefManager.errorMessage);
        // the inputs before the missing one were already copied
        assertTrue(new File(out, "loss_limit.txt").exists());
        assertFalse(new File(out, "wz_best_filter.txt").exists());
    }

    @Test
    public void inputsKeepTheirDataAndTheGainLimitIsCopied() throws Exception {
        File dir = folder.newFolder("same");
        writeInputs(dir, null);
        // the default setup: one directory for input and output
        assertTrue(AncCoefManager.init(dir.getPath() + "/", dir.getPath() + "/"));
        assertEquals("sz_fb.txt", new String(Files.readAllBytes(new File(dir, "sz_fb.txt").toPath())));

        try (FileWriter writer = new FileWriter(new File(dir, "loss_filtergainlimit.txt"))) {
            writer.write("-6 6");
        }
        String out = folder.getRoot().getPath() + "/out3/";
        assertTrue(AncCoefManager.init(dir.getPath() + "/", out));
        assertEquals("-6 6", new String(Files.readAllBytes(new File(AncCoefManager.lossFilterGainLimitPath).toPath())));
    }

    @Test
    public void firFileHoldsScaledValues() throws Exception {
        File in = folder.newFolder("in2");
        writeInputs(in, null);
        String out = folder.getRoot().getPath() + "/out2/";
        assertTrue(AncCoefManager.init(in.getPath() + "/", out));
        byte[] data = new byte[760 * 4];
        // value 0: 2^28 = 1.0; value 1: -2^27 = -0.5 (little-endian)
        data[3] = 0x10;
        data[4 + 3] = (byte) 0xF8;
        assertTrue(AncCoefManager.writeFirFile(FotaRole.PARTNER, data));
        List<String> lines = Files.readAllLines(new File(AncCoefManager.partnerSzFirPath).toPath());
        assertEquals("760 48000 AB156X FIR", lines.get(0));
        assertEquals("1.0000000000", lines.get(1));
        assertEquals("-0.5000000000", lines.get(2));
        assertEquals(761, lines.size());
        // too little data fails after the header
        assertFalse(AncCoefManager.writeFirFile(FotaRole.AGENT, new byte[100]));
    }
}
