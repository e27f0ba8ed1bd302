package app.io;

/**
 * A section of a file: its type, its bytes and a flag.
 */
public final class FileSection {

    public final FileSectionType type;

    public final byte[] data;

    public final boolean flagged;


    public FileSection(FileSectionType type, byte[] data, boolean flagged) {
        this.type = type;
        // Stores the caller's array itself, so later changes to it show through.
        this.data = data;
        this.flagged = flagged;
    }
}
