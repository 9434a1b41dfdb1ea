/*
 * STAND-IN for libwdi's Windows native library and its JNI glue (see README). It implements only
 * the LibWdiJNI functions that the launcher and the binding's example call, over a USB bus that
 * is a text file named by the environment variable LIBWDI_STUB_BUS, one interface a line:
 *
 *     VID PID DRIVER DESCRIPTION      e.g.  18d1 4ee7 no Pixel 8 ADB Interface
 *
 * with VID and PID in hex and DRIVER "yes" once a driver is installed. Creating the device list
 * lists the interfaces with no driver (all of them with list_all); preparing a driver writes the
 * .inf file, naming the device, into the given folder; installing checks that this .inf is there
 * and marks the interface's line "yes". The logger returns what was done.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

enum { WDI_SUCCESS = 0, WDI_ERROR_IO = -1, WDI_ERROR_INVALID_PARAM = -2, WDI_ERROR_NO_DEVICE = -4,
       WDI_ERROR_NOT_FOUND = -5, WDI_ERROR_NOT_SUPPORTED = -12 };
enum { WDI_WINUSB = 0 };

struct wdi_device_info {
    struct wdi_device_info *next;
    unsigned short vid, pid;
    int line;
    char desc[256];
};

struct wdi_options_create_list { int list_all; };
struct wdi_options_prepare_driver { int driver_type; };

static char wdi_log[4096];

static void log_line(const char *fmt, const char *a, const char *b) {
    size_t used = strlen(wdi_log);
    snprintf(wdi_log + used, sizeof wdi_log - used, fmt, a, b);
}

#define JNI(type, name) JNIEXPORT type JNICALL Java_com_lorvedex_libwdi_LibWdiJNI_##name

JNI(jlong, new_1wdi_1options_1create_1list)(JNIEnv *env, jclass c) {
    return (jlong)(intptr_t)calloc(1, sizeof(struct wdi_options_create_list));
}

JNI(void, delete_1wdi_1options_1create_1list)(JNIEnv *env, jclass c, jlong p) {
    free((void *)(intptr_t)p);
}

JNI(void, wdi_1options_1create_1list_1list_1all_1set)(JNIEnv *env, jclass c, jlong p, jobject o, jboolean v) {
    ((struct wdi_options_create_list *)(intptr_t)p)->list_all = v;
}

JNI(jlong, new_1wdi_1options_1prepare_1driver)(JNIEnv *env, jclass c) {
    return (jlong)(intptr_t)calloc(1, sizeof(struct wdi_options_prepare_driver));
}

JNI(void, delete_1wdi_1options_1prepare_1driver)(JNIEnv *env, jclass c, jlong p) {
    free((void *)(intptr_t)p);
}

JNI(void, wdi_1options_1prepare_1driver_1driver_1type_1set)(JNIEnv *env, jclass c, jlong p, jobject o, jint v) {
    ((struct wdi_options_prepare_driver *)(intptr_t)p)->driver_type = v;
}

JNI(jlong, wdi_1device_1info_1next_1get)(JNIEnv *env, jclass c, jlong p, jobject o) {
    return (jlong)(intptr_t)((struct wdi_device_info *)(intptr_t)p)->next;
}

JNI(jint, wdi_1device_1info_1pid_1get)(JNIEnv *env, jclass c, jlong p, jobject o) {
    return ((struct wdi_device_info *)(intptr_t)p)->pid;
}

JNI(jstring, wdi_1device_1info_1desc_1get)(JNIEnv *env, jclass c, jlong p, jobject o) {
    return (*env)->NewStringUTF(env, ((struct wdi_device_info *)(intptr_t)p)->desc);
}

static void set_long_out(JNIEnv *env, jobject out, jlong value) {
    jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, out), "value", "J");
    (*env)->SetLongField(env, out, field, value);
}

/* Reads one bus line: vid, pid, driver flag and description. */
static int parse_line(const char *line, struct wdi_device_info *dev, int *has_driver) {
    unsigned int vid, pid;
    char driver[8];
    int n = 0;
    if (sscanf(line, "%x %x %7s %n", &vid, &pid, driver, &n) < 3) {
        return 0;
    }
    dev->vid = (unsigned short)vid;
    dev->pid = (unsigned short)pid;
    snprintf(dev->desc, sizeof dev->desc, "%s", line + n);
    dev->desc[strcspn(dev->desc, "\r\n")] = 0;
    *has_driver = strcmp(driver, "yes") == 0;
    return 1;
}

JNI(jint, wdi_1create_1list)(JNIEnv *env, jclass c, jobject list, jlong p, jobject o) {
    struct wdi_options_create_list *options = (struct wdi_options_create_list *)(intptr_t)p;
    const char *bus = getenv("LIBWDI_STUB_BUS");
    FILE *f = bus ? fopen(bus, "r") : NULL;
    struct wdi_device_info *head = NULL, **tail = &head;
    char line[512];
    int number = 0, count = 0;
    if (f == NULL) {
        log_line("wdi_create_list: no USB bus file %s%s\n", bus ? bus : "(LIBWDI_STUB_BUS unset)", "");
        return WDI_ERROR_IO;
    }
    while (fgets(line, sizeof line, f)) {
        struct wdi_device_info dev = {0};
        int has_driver;
        if (parse_line(line, &dev, &has_driver) && (!has_driver || (options && options->list_all))) {
            dev.line = number;
            *tail = malloc(sizeof dev);
            **tail = dev;
            tail = &(*tail)->next;
            count++;
        }
        number++;
    }
    fclose(f);
    snprintf(line, sizeof line, "%d", count);
    log_line("wdi_create_list: %s device(s)%s\n", line, "");
    set_long_out(env, list, (jlong)(intptr_t)head);
    return head ? WDI_SUCCESS : WDI_ERROR_NO_DEVICE;
}

static void inf_path(JNIEnv *env, jstring path, jstring inf_name, char *out, size_t size) {
    const char *dir = (*env)->GetStringUTFChars(env, path, NULL);
    const char *name = (*env)->GetStringUTFChars(env, inf_name, NULL);
    snprintf(out, size, "%s/%s", dir, name);
    (*env)->ReleaseStringUTFChars(env, path, dir);
    (*env)->ReleaseStringUTFChars(env, inf_name, name);
}

static void device_id(const struct wdi_device_info *dev, char *out, size_t size) {
    snprintf(out, size, "USB\\VID_%04X&PID_%04X", dev->vid, dev->pid);
}

JNI(jint, wdi_1prepare_1driver)(JNIEnv *env, jclass c, jlong d, jobject dobj, jstring path, jstring inf_name, jlong p, jobject o) {
    struct wdi_device_info *dev = (struct wdi_device_info *)(intptr_t)d;
    struct wdi_options_prepare_driver *options = (struct wdi_options_prepare_driver *)(intptr_t)p;
    char inf[1024], id[64];
    FILE *f;
    if (dev == NULL || path == NULL || inf_name == NULL) {
        return WDI_ERROR_INVALID_PARAM;
    }
    if (options && options->driver_type != WDI_WINUSB) {
        return WDI_ERROR_NOT_SUPPORTED;
    }
    inf_path(env, path, inf_name, inf, sizeof inf);
    if ((f = fopen(inf, "w")) == NULL) {
        log_line("wdi_prepare_driver: cannot write %s%s\n", inf, "");
        return WDI_ERROR_IO;
    }
    device_id(dev, id, sizeof id);
    fprintf(f, "; WinUSB driver for %s\n[Device]\n%%DeviceName%%=USB_Install, %s\n", dev->desc, id);
    fclose(f);
    log_line("wdi_prepare_driver: wrote %s for %s\n", inf, dev->desc);
    return WDI_SUCCESS;
}

/* Rewrites the bus file with the device's line marked as having a driver. */
static int mark_installed(const struct wdi_device_info *dev) {
    const char *bus = getenv("LIBWDI_STUB_BUS");
    FILE *f = bus ? fopen(bus, "r") : NULL;
    char *text = NULL, line[512];
    size_t len = 0;
    int number = 0;
    if (f == NULL) {
        return WDI_ERROR_IO;
    }
    while (fgets(line, sizeof line, f)) {
        struct wdi_device_info found;
        int has_driver;
        if (number++ == dev->line && parse_line(line, &found, &has_driver)) {
            snprintf(line, sizeof line, "%04x %04x yes %s\n", found.vid, found.pid, found.desc);
        }
        text = realloc(text, len + strlen(line) + 1);
        strcpy(text + len, line);
        len += strlen(line);
    }
    fclose(f);
    if ((f = fopen(bus, "w")) == NULL) {
        free(text);
        return WDI_ERROR_IO;
    }
    fwrite(text, 1, len, f);
    fclose(f);
    free(text);
    return WDI_SUCCESS;
}

JNI(jint, wdi_1install_1driver)(JNIEnv *env, jclass c, jlong d, jobject dobj, jstring path, jstring inf_name, jlong p, jobject o) {
    struct wdi_device_info *dev = (struct wdi_device_info *)(intptr_t)d;
    char inf[1024], id[64], text[1024] = "";
    FILE *f;
    if (dev == NULL || path == NULL || inf_name == NULL) {
        return WDI_ERROR_INVALID_PARAM;
    }
    inf_path(env, path, inf_name, inf, sizeof inf);
    device_id(dev, id, sizeof id);
    if ((f = fopen(inf, "r")) != NULL) {
        text[fread(text, 1, sizeof text - 1, f)] = 0;
        fclose(f);
    }
    if (strstr(text, id) == NULL) {
        log_line("wdi_install_driver: no driver prepared in %s for %s\n", inf, dev->desc);
        return WDI_ERROR_NOT_FOUND;
    }
    if (mark_installed(dev) != WDI_SUCCESS) {
        return WDI_ERROR_IO;
    }
    log_line("wdi_install_driver: installed WinUSB for %s%s\n", dev->desc, "");
    return WDI_SUCCESS;
}

JNI(jint, wdi_1read_1logger)(JNIEnv *env, jclass c, jbyteArray buffer, jint size, jobject message_size) {
    jsize n = (jsize)strlen(wdi_log);
    if (n > size - 1) {
        n = size - 1;
    }
    (*env)->SetByteArrayRegion(env, buffer, 0, n, (const jbyte *)wdi_log);
    set_long_out(env, message_size, n);
    memmove(wdi_log, wdi_log + n, strlen(wdi_log + n) + 1);
    return WDI_SUCCESS;
}
