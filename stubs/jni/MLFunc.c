/* Stand-in for the SDK's native library libMLFunc.so: MLSDK only calls System.loadLibrary("MLFunc") and declares no native method. */
void MLFunc_stub(void) {}
