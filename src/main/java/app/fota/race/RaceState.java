package app.fota.race;

/**
 * State shared by the 155x FOTA steps: pending is set while the device holds a commit back
 * (status 0xD0/0xD1) and cleared when the queue runs empty or a new query starts.
 */
public final class RaceState {
    public static boolean pending = false;
}
