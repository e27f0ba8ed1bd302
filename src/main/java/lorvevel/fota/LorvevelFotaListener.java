package lorvevel.fota;

import com.lorvevel.sdk.api.utils.FotaStatus;

import constants.CommandAction;
import constants.ErrorCode;
import role.FotaRole;
import state.FotaEvents;
import state.SingleAction;
import state.SingleFotaInfo;

/**
 * Listener of the 1562 and 155x FOTA managers. The managers' event registry reaches the stage and
 * query events (the managers' own follow-up and the control's query results); the controls'
 * status registry reaches progress and status. Every callback does nothing unless overridden.
 */
public interface LorvevelFotaListener {

    // ---- manager events ----

    default void onFileSystemUpdate(boolean needToUpdate) {
    }

    default void onSingleFotaInfo(SingleFotaInfo info) {
    }

    default void onDualFotaInfo(FotaEvents info) {
    }

    default void onFsVersion(FotaRole role, String version) {
    }

    default void onFwVersion(FotaRole role, String version) {
    }

    /**
     * A compare found nothing left to transfer.
     */
    default void onBegin() {
    }

    default void onAllStages() {
    }

    /**
     * The stage queue ran empty.
     */
    default void onFinished() {
    }

    default void onFailed(CommandAction action, ErrorCode error, FotaStatus status) {
    }

    default void onAction(SingleAction action) {
    }

    // ---- control status ----

    default void onProgress(int progress, FotaRole role) {
    }

    default void onStatus(FotaStatus status) {
    }

    /**
     * The transfer is done; the flow goes on to the commit.
     */
    default void onResumed() {
    }

    default void onCompleted() {
    }
}
