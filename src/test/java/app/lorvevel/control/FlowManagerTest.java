package app.lorvevel.control;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorvevel.sdk.api.control.LorvevelDeviceListener;
import com.lorvevel.sdk.api.message.LorvevelBaseMsg;
import com.lorvevel.sdk.api.utils.LorvevelMessageID;
import com.lorvevel.sdk.api.utils.LorvevelStatusCode;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The flow queue: a request whose control is missing (no PEQ control yet, no chip type, a
 * hearing-aid command no control handles) is dropped without an answer, and the queue goes on.
 */
@RunWith(RobolectricTestRunner.class)
public class FlowManagerTest {
    private final List<String> heard = new ArrayList<>();

    private final LorvevelDeviceListener listener = new LorvevelDeviceListener() {
        @Override
        public void onChanged(LorvevelStatusCode code, LorvevelBaseMsg msg) {
            heard.add("changed " + code);
        }

        @Override
        public void onRead(LorvevelStatusCode code, LorvevelBaseMsg msg) {
            heard.add("read " + code);
        }
    };

    @After
    public void tearDown() {
        DeviceFlowManager.INSTANCE.destroy();
    }

    @Test
    public void requestsWithoutAControlAreDroppedAndTheQueueMovesOn() {
        DeviceFlowManager manager = DeviceFlowManager.INSTANCE;
        // a fresh connector, chip type UNKNOWN and no controls
        manager.init(RuntimeEnvironment.getApplication());

        manager.addFlow(new FlowRequest(DeviceCommand.GET_ALL_EQ_SETTINGS, LorvevelMessageID.PEQ_INFO, listener));
        manager.addFlow(new FlowRequest(DeviceCommand.GET_BATTERY_INFO, LorvevelMessageID.BATTERY_STATUS, listener));
        manager.addFlow(new FlowRequest(DeviceCommand.GET_HA_MIC_CONTROL_CHANNEL, LorvevelMessageID.BATTERY_STATUS, listener));

        assertNull(DeviceFlowManager.runningFlow);
        assertTrue(DeviceFlowManager.mFlowQueue.isEmpty());
        assertTrue(heard.isEmpty());
    }
}
