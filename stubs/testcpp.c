/* Stand-in for the native game library libtestcpp.so: blank, so that System.loadLibrary("testcpp") loads. */
