/*
 * Stand-in for the offline dictionary engine "ncikudict" (libncikudict.so), implementing the
 * natives that com.naver.android.globaldict.util.NcikuDictJni declares. It loads one word list:
 * UTF-8 text, one entry a line, tab-separated, the headword first and its language second; empty
 * lines and lines beginning with '#' are skipped. Lookups compare headwords with ASCII case and
 * spaces ignored, in that order, by binary search. A word list replaced on disk is read again.
 */
#include <jni.h>
#include <ctype.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

typedef struct {
    char *line;   /* the whole line, inside data */
    char *key;    /* normalised headword */
    size_t index; /* line order, to keep equal keys in file order */
} Entry;

static char *data = NULL;
static Entry *entries = NULL;
static size_t count = 0;
static char open_path[4096] = ""; /* the open word list's file, and its state when read */
static struct stat open_stat;

/* Lower-cases ASCII letters and drops spaces. */
static char *normalize(const char *s, size_t n) {
    char *out = malloc(n + 1);
    size_t j = 0;
    for (size_t i = 0; i < n; i++) {
        unsigned char c = (unsigned char) s[i];
        if (c == ' ') continue;
        out[j++] = c < 128 ? (char) tolower(c) : (char) c;
    }
    out[j] = '\0';
    return out;
}

static int compare(const void *a, const void *b) {
    const Entry *x = a, *y = b;
    int r = strcmp(x->key, y->key);
    if (r != 0) return r;
    return x->index < y->index ? -1 : (x->index > y->index);
}

static void close_dict(void) {
    for (size_t i = 0; i < count; i++) free(entries[i].key);
    free(entries);
    free(data);
    entries = NULL;
    data = NULL;
    count = 0;
}

static int load(const char *path) {
    FILE *f = fopen(path, "rb");
    if (f == NULL) return 0;
    fseek(f, 0, SEEK_END);
    long size = ftell(f);
    fseek(f, 0, SEEK_SET);
    data = size < 0 ? NULL : malloc(size + 1);
    if (data == NULL || fread(data, 1, size, f) != (size_t) size) {
        fclose(f);
        close_dict();
        return 0;
    }
    fclose(f);
    data[size] = '\0';

    size_t capacity = 0;
    char *p = data;
    while (p < data + size) {
        char *end = strchr(p, '\n');
        if (end == NULL) end = data + size;
        *end = '\0';
        if (end > p && end[-1] == '\r') end[-1] = '\0';
        if (*p != '\0' && *p != '#') {
            if (count == capacity) {
                capacity = capacity ? capacity * 2 : 256;
                entries = realloc(entries, capacity * sizeof(Entry));
            }
            char *tab = strchr(p, '\t');
            entries[count].line = p;
            entries[count].key = normalize(p, tab ? (size_t) (tab - p) : strlen(p));
            entries[count].index = count;
            count++;
        }
        p = end + 1;
    }
    qsort(entries, count, sizeof(Entry), compare);
    return 1;
}

/* Whether the line's second column equals lang. */
static int has_lang(const char *line, const char *lang) {
    const char *col = strchr(line, '\t');
    if (col == NULL) return 0;
    col++;
    size_t n = strlen(lang);
    return strncmp(col, lang, n) == 0 && (col[n] == '\t' || col[n] == '\0');
}

JNIEXPORT jboolean JNICALL Java_com_naver_android_globaldict_util_NcikuDictJni_open(JNIEnv *env, jclass cls, jstring jpath) {
    close_dict();
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    int ok = load(path);
    if (ok) {
        snprintf(open_path, sizeof open_path, "%s", path);
        stat(path, &open_stat);
    }
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_com_naver_android_globaldict_util_NcikuDictJni_search(JNIEnv *env, jclass cls,
        jstring jquery, jstring jlang, jboolean exact, jint start, jint end) {
    /* A word list replaced on disk, as a dictionary update does, is read again. */
    struct stat st;
    if (data != NULL && stat(open_path, &st) == 0 && (st.st_ino != open_stat.st_ino || st.st_size != open_stat.st_size
            || st.st_mtim.tv_sec != open_stat.st_mtim.tv_sec || st.st_mtim.tv_nsec != open_stat.st_mtim.tv_nsec)) {
        close_dict();
        if (load(open_path)) open_stat = st;
    }
    if (data == NULL) return NULL;
    const char *rawQuery = (*env)->GetStringUTFChars(env, jquery, NULL);
    char *query = normalize(rawQuery, strlen(rawQuery));
    (*env)->ReleaseStringUTFChars(env, jquery, rawQuery);
    const char *lang = (*env)->GetStringUTFChars(env, jlang, NULL);
    size_t qlen = strlen(query);

    /* first entry whose key is not below the query */
    size_t lo = 0, hi = count;
    while (lo < hi) {
        size_t mid = (lo + hi) / 2;
        if (strcmp(entries[mid].key, query) < 0) lo = mid + 1; else hi = mid;
    }

    size_t outCap = 1024, outLen = 0;
    char *out = malloc(outCap);
    out[0] = '\0';
    jint n = 0;
    for (size_t i = lo; i < count && n <= end; i++) {
        const char *key = entries[i].key;
        if (strncmp(key, query, qlen) != 0) break;
        if (exact && key[qlen] != '\0') break;
        if (lang[0] != '\0' && !has_lang(entries[i].line, lang)) continue;
        if (n >= start) {
            size_t len = strlen(entries[i].line);
            if (outLen + len + 2 > outCap) {
                while (outLen + len + 2 > outCap) outCap *= 2;
                out = realloc(out, outCap);
            }
            if (outLen > 0) out[outLen++] = '\n';
            memcpy(out + outLen, entries[i].line, len);
            outLen += len;
            out[outLen] = '\0';
        }
        n++;
    }
    (*env)->ReleaseStringUTFChars(env, jlang, lang);
    free(query);
    jstring result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}
