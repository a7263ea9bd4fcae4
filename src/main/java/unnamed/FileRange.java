package unnamed;

import java.io.FileDescriptor;

/**
 * An entry of an expansion container: a range of an open file, together with the path of the file
 * (or package) it lies in.
 */
public class FileRange extends IndexReader.EntryInfo {
    private String packagePath;

    public FileRange(FileDescriptor fileDescriptor, int offset, int length) {
        super(fileDescriptor, offset, length);
    }

    public void setPackagePath(String packagePath) {
        this.packagePath = packagePath;
    }
}
