/* Stand-in for the photo filter library's native library: an empty libNativeImageProcessor.so for System.loadLibrary. */ void native_image_processor_stand_in(void) {}
