package constants;

/**
 * The FOTA step a 1562 or 155x stage performs, reported with a failure. None marks an error that
 * belongs to no stage, such as a lost link.
 */
public enum CommandAction {
    None,
    GetBatery,
    GetRofsVersion,
    ComparePartition,
    Cancel
}
