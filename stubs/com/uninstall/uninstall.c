/* Stand-in for libuninstall (not available): the native side of com.uninstall.NativeClass.init,
   which does nothing. Built by pom.xml into target/native/libuninstall.so. */
void Java_com_uninstall_NativeClass_init(void *env, void *self) {
}
