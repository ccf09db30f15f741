/* Stand-in for the photofilters library's NativeImageProcessor: an empty host library, so that the
 * editor's System.loadLibrary("NativeImageProcessor") succeeds on the JVM. The stand-in filters in
 * stubs/java/com/zomato/photofilters do their pixel work in Java. */
