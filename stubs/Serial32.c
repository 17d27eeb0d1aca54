/*
 * Substituto (stand-in) da biblioteca nativa "Serial32" (Serial32.dll, porta serie COMn do
 * Windows) que sibs.deswin.lib.com.Serial32 carrega com System.loadLibrary. Nao e um driver:
 * esta maquina nao tem porta serie. A porta COMn e uma ligacao TCP a 127.0.0.1:<porto>, com o
 * porto dado pela propriedade de sistema Serial32.COMn (ex.: -DSerial32.COM2=5000); do outro
 * lado, quem faz de modem / PAD. O handle e o descritor do socket.
 *
 * read segue os timeouts do Windows (COMMTIMEOUTS) tal como Serial32.setReadTimeout os da:
 * espera ate "total" ms pelo primeiro byte (0: sem limite) e, depois de chegar algum, devolve
 * o que tiver quando passarem "interval" ms sem mais bytes, o buffer encher ou o total acabar.
 * setup (velocidade, paridade, bits) nao tem o que fazer num socket.
 *
 * Compilado pelo pom.xml (fase compile) para target/libSerial32.so.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <poll.h>
#include <time.h>
#include <arpa/inet.h>
#include <netinet/in.h>
#include <sys/socket.h>

#define MAXHDL 1024

static int rtotal[MAXHDL], rinterval[MAXHDL];

static long now_ms(void) {
  struct timespec ts;
  clock_gettime(CLOCK_MONOTONIC, &ts);
  return ts.tv_sec * 1000L + ts.tv_nsec / 1000000L;
}

JNIEXPORT jint JNICALL Java_sibs_deswin_lib_com_Serial32_openComm(JNIEnv *env, jobject obj, jint port) {
  char key[32];
  snprintf(key, sizeof key, "Serial32.COM%d", (int)port);
  jclass sys = (*env)->FindClass(env, "java/lang/System");
  jmethodID get = (*env)->GetStaticMethodID(env, sys, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
  jstring val = (jstring)(*env)->CallStaticObjectMethod(env, sys, get, (*env)->NewStringUTF(env, key));
  if (val == NULL) return -1;
  const char *s = (*env)->GetStringUTFChars(env, val, NULL);
  int tcp = atoi(s);
  (*env)->ReleaseStringUTFChars(env, val, s);

  int fd = socket(AF_INET, SOCK_STREAM, 0);
  if (fd < 0) return -1;
  struct sockaddr_in sa;
  memset(&sa, 0, sizeof sa);
  sa.sin_family = AF_INET;
  sa.sin_port = htons(tcp);
  sa.sin_addr.s_addr = htonl(INADDR_LOOPBACK);
  if (fd >= MAXHDL || connect(fd, (struct sockaddr *)&sa, sizeof sa) < 0) {
    close(fd);
    return -1;
  }
  rtotal[fd] = rinterval[fd] = 0;
  return fd;
}

/* name "COMn": a mesma porta que openComm(n); mode nao tem uso num socket */
JNIEXPORT jint JNICALL Java_sibs_deswin_lib_com_Serial32_open(JNIEnv *env, jobject obj, jbyteArray name, jint mode) {
  char buf[32] = {0};
  jsize lgt = (*env)->GetArrayLength(env, name);
  (*env)->GetByteArrayRegion(env, name, 0, lgt < 31 ? lgt : 31, (jbyte *)buf);
  if (strncmp(buf, "COM", 3) != 0) return -1;
  return Java_sibs_deswin_lib_com_Serial32_openComm(env, obj, atoi(buf + 3));
}

JNIEXPORT void JNICALL Java_sibs_deswin_lib_com_Serial32_close(JNIEnv *env, jobject obj, jint hdl) {
  close(hdl);
}

JNIEXPORT void JNICALL Java_sibs_deswin_lib_com_Serial32_setup(JNIEnv *env, jobject obj, jint hdl,
    jint baud, jint parity, jint dataBits, jint stopBits) {
}

JNIEXPORT void JNICALL Java_sibs_deswin_lib_com_Serial32_setReadCommTimeouts(JNIEnv *env, jobject obj,
    jint hdl, jint total, jint interval) {
  if (hdl < 0 || hdl >= MAXHDL) return;
  rtotal[hdl] = total;
  rinterval[hdl] = interval;
}

JNIEXPORT jint JNICALL Java_sibs_deswin_lib_com_Serial32_read(JNIEnv *env, jobject obj, jint hdl,
    jbyteArray buffer, jint length) {
  if (hdl < 0 || hdl >= MAXHDL) return 0;
  char *buf = malloc(length > 0 ? length : 1);
  long end = now_ms() + rtotal[hdl];
  int n = 0;
  while (n < length) {
    long left = end - now_ms();
    int wait = rtotal[hdl] == 0 ? -1 : (left > 0 ? (int)left : 0);
    if (n > 0 && (wait < 0 || wait > rinterval[hdl])) wait = rinterval[hdl];
    struct pollfd pfd = { hdl, POLLIN, 0 };
    if (poll(&pfd, 1, wait) <= 0) break;
    int r = recv(hdl, buf + n, length - n, 0);
    if (r <= 0) break;
    n += r;
  }
  if (n > 0) (*env)->SetByteArrayRegion(env, buffer, 0, n, (jbyte *)buf);
  free(buf);
  return n;
}

JNIEXPORT jint JNICALL Java_sibs_deswin_lib_com_Serial32_write(JNIEnv *env, jobject obj, jint hdl,
    jbyteArray buffer, jint length) {
  jbyte *buf = (*env)->GetByteArrayElements(env, buffer, NULL);
  int n = 0;
  while (n < length) {
    int w = send(hdl, buf + n, length - n, MSG_NOSIGNAL);
    if (w <= 0) break;
    n += w;
  }
  (*env)->ReleaseByteArrayElements(env, buffer, buf, JNI_ABORT);
  return n;
}
