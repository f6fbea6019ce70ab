/*
 * Host stand-in: a request to download many files as one zip, in directories.
 */
package kd.bos.fileservice;

public class BatchDownloadRequest {

    private final String zipName;
    private Dir[] dirs = new Dir[0];

    public BatchDownloadRequest(String zipName) {
        this.zipName = zipName;
    }

    public void setDirs(Dir[] dirs) {
        this.dirs = dirs;
    }

    public static class Dir {

        private final String name;
        private File[] files = new File[0];

        public Dir(String name) {
            this.name = name;
        }

        public void setFiles(File[] files) {
            this.files = files;
        }
    }

    public static class File {

        private final String name;
        private final String url;

        public File(String name, String url) {
            this.name = name;
            this.url = url;
        }
    }
}
