/*
 * Stand-in for libfbamain, the native FinalBurn arcade core behind com.zenverex.emu.fba.FbaEmu.
 * It emulates no arcade board. It keeps the state the app reads back:
 *  - loadRom opens the ROM file it is given (a missing or empty file fails), sizes the screen
 *    from the driver table below and clears a 64 KB work RAM mapped at 0x100000;
 *  - coreLoop runs one frame at 60 Hz (no pacing while sprinting): it counts frames, applies the
 *    key states of the four ports (each port's directions move that player's marker), writes the
 *    enabled cheats into RAM and stores counter, keys and markers in RAM (layout below);
 *  - drawBmp fills the given Bitmap with a plain picture: a background coloured from the ROM
 *    file's checksum and one square per player at its marker;
 *  - saveState/loadState write and read a state file (magic, ROM name, frame, markers, RAM);
 *  - getRomText/getRomInfo answer from the ROM's file name (driver table) and from its cheat file;
 *  - cheats are read at loadRom from AppConfig.CHEAT_PATH/<rom>.ini, else AppConfig.TMP_PATH/tmpcheat.ini:
 *      cheat "Name"
 *      0 "Option name"                 (option with no write)
 *      1 "Option name", 0, 0xADDR, 0xVAL   (option that writes VAL at ADDR each frame)
 *  - IPS patches are .dat files: their leading text lines are the description.
 * RAM layout of this stand-in: 0x100000 frame counter (32 bit, little endian), 0x100010+2*port
 * key bits of that port (16 bit), 0x100020+2*port marker x,y of that player, 0x100030 reset count,
 * 0x100031 number of IPS patches the ROM was loaded with.
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <errno.h>

#define RAM_BASE 0x100000
#define RAM_SIZE 0x10000
#define MAX_CHEATS 64
#define MAX_OPTIONS 16
#define MAX_CUSTOM 16
#define MAX_IPS 32

typedef struct { char name[96]; int addr; int val; int writes; } Option;
typedef struct { char name[96]; int count; Option opt[MAX_OPTIONS]; int active; } Cheat;
typedef struct { int count; int addr[128]; int val[128]; } Custom;

typedef struct { const char *name; const char *title; const char *maker; const char *year;
	const char *board; int genre; int players; int buttons; int w; int h; int orient; } Driver;

/* genre: 0 fight, 1 action, 2 shoot, 3 sports, 4 casual, 5 other; orient bit 4 = vertical */
static const Driver drivers[] = {
	{ "kof97", "The King of Fighters '97", "SNK", "1997", "Neo Geo", 0, 2, 4, 304, 224, 0 },
	{ "kof98", "The King of Fighters '98", "SNK", "1998", "Neo Geo", 0, 2, 4, 304, 224, 0 },
	{ "mslug", "Metal Slug", "Nazca", "1996", "Neo Geo", 1, 2, 4, 304, 224, 0 },
	{ "sf2", "Street Fighter II", "Capcom", "1991", "CPS-1", 0, 2, 6, 384, 224, 0 },
	{ "ssf2", "Super Street Fighter II", "Capcom", "1993", "CPS-2", 0, 2, 6, 384, 224, 0 },
	{ "sfiii3", "Street Fighter III 3rd Strike", "Capcom", "1999", "CPS-3", 0, 2, 6, 384, 224, 0 },
	{ "1944", "1944: The Loop Master", "Capcom", "2000", "CPS-2", 2, 2, 2, 224, 384, 4 },
	{ "orlegend", "Oriental Legend", "IGS", "1997", "PGM", 1, 4, 4, 448, 224, 0 },
	{ NULL, NULL, NULL, NULL, NULL, 5, 2, 6, 320, 224, 0 }
};

static int language, initialised, multiThread, loaded, sprint, soundOn = 1, glQuality, status;
static int ipsEnabled, ipsCount, ipsLanguage, diagCount, glDraws, textureUploads;
static char ipsList[MAX_IPS][512];
static char romName[256], romPath[1024];
static unsigned int romSum;
static const Driver *drv = &drivers[sizeof(drivers) / sizeof(drivers[0]) - 1];
static unsigned char ram[RAM_SIZE];
static unsigned int frame;
static int keys[4], lastKeys[4], posX[4], posY[4];
static Cheat cheats[MAX_CHEATS];
static int cheatCount;
static Custom custom[MAX_CUSTOM];
static struct timespec lastFrame;

static void jstr(JNIEnv *env, jstring s, char *out, size_t n) {
	out[0] = 0;
	if (s == NULL) return;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	if (c == NULL) return;
	strncpy(out, c, n - 1);
	out[n - 1] = 0;
	(*env)->ReleaseStringUTFChars(env, s, c);
}

/* Rom name without folder and extension, lower case. */
static void baseName(const char *path, char *out, size_t n) {
	const char *b = strrchr(path, '/');
	b = b ? b + 1 : path;
	strncpy(out, b, n - 1);
	out[n - 1] = 0;
	char *dot = strrchr(out, '.');
	if (dot) *dot = 0;
	for (char *p = out; *p; p++) if (*p >= 'A' && *p <= 'Z') *p += 32;
}

static const Driver *findDriver(const char *name) {
	int i;
	for (i = 0; drivers[i].name != NULL; i++)
		if (strcmp(drivers[i].name, name) == 0) return &drivers[i];
	return &drivers[i];
}

static void resetMachine(void) {
	unsigned char patches = ram[0x31];
	memset(ram, 0, sizeof(ram));
	ram[0x31] = patches;
	frame = 0;
	for (int p = 0; p < 4; p++) { posX[p] = 32 + 64 * p; posY[p] = 112; lastKeys[p] = 0; }
}

/* Reads a static String field of com.zenverex.emu.afba.AppConfig (the app's folder settings). */
static void appConfigPath(JNIEnv *env, const char *field, char *out, size_t n) {
	out[0] = 0;
	jclass c = (*env)->FindClass(env, "com/zenverex/emu/afba/AppConfig");
	if (c == NULL) { (*env)->ExceptionClear(env); return; }
	jfieldID f = (*env)->GetStaticFieldID(env, c, field, "Ljava/lang/String;");
	if (f == NULL) { (*env)->ExceptionClear(env); return; }
	jstring s = (jstring) (*env)->GetStaticObjectField(env, c, f);
	jstr(env, s, out, n);
}

static char *quoted(char *p, char *out, size_t n) {
	out[0] = 0;
	char *a = strchr(p, '"');
	if (!a) return NULL;
	char *b = strchr(a + 1, '"');
	if (!b) return NULL;
	size_t len = (size_t) (b - a - 1);
	if (len >= n) len = n - 1;
	memcpy(out, a + 1, len);
	out[len] = 0;
	return b + 1;
}

static void loadCheats(const char *file) {
	FILE *f = fopen(file, "r");
	if (!f) return;
	char line[512];
	Cheat *cur = NULL;
	while (fgets(line, sizeof(line), f)) {
		char *p = line;
		while (*p == ' ' || *p == '\t') p++;
		if (strncmp(p, "cheat", 5) == 0) {
			if (cheatCount >= MAX_CHEATS) break;
			cur = &cheats[cheatCount++];
			memset(cur, 0, sizeof(*cur));
			quoted(p, cur->name, sizeof(cur->name));
		} else if (cur && *p >= '0' && *p <= '9' && cur->count < MAX_OPTIONS) {
			Option *o = &cur->opt[cur->count++];
			memset(o, 0, sizeof(*o));
			char *rest = quoted(p, o->name, sizeof(o->name));
			unsigned int cpu, addr, val;
			if (rest && sscanf(rest, " , %u , %x , %x", &cpu, &addr, &val) == 3) {
				o->addr = (int) addr; o->val = (int) val; o->writes = 1;
			}
		}
	}
	fclose(f);
}

static void writeRam(int addr, int val) {
	if (addr >= RAM_BASE && addr < RAM_BASE + RAM_SIZE) ram[addr - RAM_BASE] = (unsigned char) val;
}

static void pace(void) {
	struct timespec now;
	clock_gettime(CLOCK_MONOTONIC, &now);
	long elapsed = (now.tv_sec - lastFrame.tv_sec) * 1000000000L + (now.tv_nsec - lastFrame.tv_nsec);
	long want = 16666667L;
	if (!sprint && elapsed >= 0 && elapsed < want) {
		struct timespec d = { 0, want - elapsed };
		while (nanosleep(&d, &d) == -1 && errno == EINTR) {}
	}
	clock_gettime(CLOCK_MONOTONIC, &lastFrame);
}

static void runFrame(void) {
	frame++;
	for (int p = 0; p < 4; p++) {
		int k = keys[p];
		if (k & 1) posY[p] -= 2;
		if (k & 2) posY[p] += 2;
		if (k & 4) posX[p] -= 2;
		if (k & 8) posX[p] += 2;
		if (posX[p] < 0) posX[p] = 0;
		if (posY[p] < 0) posY[p] = 0;
		if (posX[p] > drv->w - 16) posX[p] = drv->w - 16;
		if (posY[p] > drv->h - 16) posY[p] = drv->h - 16;
		lastKeys[p] = k;
		ram[0x10 + 2 * p] = (unsigned char) (k & 0xff);
		ram[0x11 + 2 * p] = (unsigned char) ((k >> 8) & 0xff);
		ram[0x20 + 2 * p] = (unsigned char) (posX[p] & 0xff);
		ram[0x21 + 2 * p] = (unsigned char) (posY[p] & 0xff);
	}
	ram[0] = frame & 0xff; ram[1] = (frame >> 8) & 0xff; ram[2] = (frame >> 16) & 0xff; ram[3] = (frame >> 24) & 0xff;
	for (int i = 0; i < cheatCount; i++) {
		Cheat *c = &cheats[i];
		if (c->active > 0 && c->active < c->count && c->opt[c->active].writes)
			writeRam(c->opt[c->active].addr, c->opt[c->active].val);
	}
	for (int i = 0; i < MAX_CUSTOM; i++)
		for (int j = 0; j < custom[i].count; j++) writeRam(custom[i].addr[j], custom[i].val[j]);
}

#define FN(ret, name) JNIEXPORT ret JNICALL Java_com_zenverex_emu_fba_FbaEmu_##name

FN(jint, soInit)(JNIEnv *env, jclass c, jint width, jint lang, jstring libPath, jstring name, jobject ctx) {
	language = lang;
	return 0;
}

FN(jint, init)(JNIEnv *env, jclass c, jint multi) {
	multiThread = multi;
	initialised = 1;
	return 0;
}

FN(jint, deinit)(JNIEnv *env, jclass c) {
	initialised = 0;
	loaded = 0;
	return 0;
}

FN(jint, loadRom)(JNIEnv *env, jclass c, jstring file, jobject ctx) {
	char path[1024];
	jstr(env, file, path, sizeof(path));
	if (strncmp(path, "file://", 7) == 0) memmove(path, path + 7, strlen(path + 7) + 1);
	FILE *f = fopen(path, "rb");
	if (!f) return -1;
	unsigned int sum = 0;
	long size = 0;
	int ch;
	while ((ch = fgetc(f)) != EOF) { sum = sum * 31 + (unsigned int) ch; size++; }
	fclose(f);
	if (size == 0) return -2;
	strncpy(romPath, path, sizeof(romPath) - 1);
	baseName(path, romName, sizeof(romName));
	romSum = sum;
	drv = findDriver(romName);
	resetMachine();
	ram[0x31] = (unsigned char) (ipsEnabled ? ipsCount : 0);
	memset(custom, 0, sizeof(custom));
	cheatCount = 0;
	char dir[512], cf[1024];
	appConfigPath(env, "CHEAT_PATH", dir, sizeof(dir));
	snprintf(cf, sizeof(cf), "%s%s.ini", dir, romName);
	FILE *t = fopen(cf, "r");
	if (t) { fclose(t); } else {
		appConfigPath(env, "TMP_PATH", dir, sizeof(dir));
		snprintf(cf, sizeof(cf), "%stmpcheat.ini", dir);
	}
	loadCheats(cf);
	loaded = 1;
	clock_gettime(CLOCK_MONOTONIC, &lastFrame);
	return 0;
}

FN(jint, unloadRom)(JNIEnv *env, jclass c) {
	loaded = 0;
	return 0;
}

FN(jstring, getDrvInfo)(JNIEnv *env, jclass c, jint type, jint lang) {
	return (*env)->NewStringUTF(env, loaded ? drv->title ? drv->title : romName : "");
}

/* infoType 0: text of a rom (item 1 title, 2 board, 5 maker, 6 year, else the short name);
 * infoType 1: name of cheat <item> of the loaded rom. */
FN(jstring, getRomText)(JNIEnv *env, jclass c, jstring file, jint type, jint item) {
	char name[256];
	jstr(env, file, name, sizeof(name));
	if (type == 1) {
		if (item >= 0 && item < cheatCount) return (*env)->NewStringUTF(env, cheats[item].name);
		return (*env)->NewStringUTF(env, "");
	}
	char low[256];
	baseName(name[0] ? name : romName, low, sizeof(low));
	const Driver *d = findDriver(low);
	const char *r;
	switch (item) {
	case 1: r = d->title ? d->title : low; break;
	case 2: r = d->board ? d->board : "Unknown board"; break;
	case 5: r = d->maker ? d->maker : "Unknown"; break;
	case 6: r = d->year ? d->year : "????"; break;
	default: r = low; break;
	}
	return (*env)->NewStringUTF(env, r);
}

/* 0 orientation flags, 1 genre, 2 cheat count, 3 board, 4 players, 5 buttons */
FN(jint, getRomInfo)(JNIEnv *env, jclass c, jstring file, jint type) {
	char name[256], low[256];
	jstr(env, file, name, sizeof(name));
	const Driver *d = drv;
	if (name[0]) { baseName(name, low, sizeof(low)); d = findDriver(low); }
	switch (type) {
	case 0: return d->orient;
	case 1: return d->genre;
	case 2: return loaded ? cheatCount : 0;
	case 4: return d->players;
	case 5: return d->buttons;
	default: return 0;
	}
}

FN(jint, coreLoop)(JNIEnv *env, jclass c, jint render) {
	if (!loaded || !initialised) return -1;
	pace();
	runFrame();
	return render ? 1 : 0;
}

FN(void, uploadTexture)(JNIEnv *env, jclass c, jint dump, jint tex) {
	if (loaded) textureUploads++;
}

FN(jint, getVideoWidth)(JNIEnv *env, jclass c) { return drv->w; }
FN(jint, getVideoHeight)(JNIEnv *env, jclass c) { return drv->h; }

FN(jint, drawBmp)(JNIEnv *env, jclass c, jobject bitmap) {
	if (bitmap == NULL) return -1;
	jclass bc = (*env)->GetObjectClass(env, bitmap);
	jint w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getWidth", "()I"));
	jint h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, bc, "getHeight", "()I"));
	if (w <= 0 || h <= 0) return -1;
	jint *px = malloc(sizeof(jint) * (size_t) w * (size_t) h);
	if (!px) return -1;
	unsigned int bg = 0xff000000u | ((romSum & 0x3f3f3f) + 0x202020);
	static const unsigned int colours[4] = { 0xffffffffu, 0xffff4040u, 0xff40ff40u, 0xff4040ffu };
	for (int i = 0; i < w * h; i++) px[i] = (jint) bg;
	for (int p = 0; p < 4; p++) {
		int x0 = posX[p] * w / drv->w, y0 = posY[p] * h / drv->h;
		for (int y = y0; y < y0 + 16 && y < h; y++)
			for (int x = x0; x < x0 + 16 && x < w; x++) px[y * w + x] = (jint) colours[p];
	}
	jintArray arr = (*env)->NewIntArray(env, w * h);
	(*env)->SetIntArrayRegion(env, arr, 0, w * h, px);
	free(px);
	jmethodID set = (*env)->GetMethodID(env, bc, "setPixels", "([IIIIIII)V");
	(*env)->CallVoidMethod(env, bitmap, set, arr, 0, w, 0, 0, w, h);
	(*env)->DeleteLocalRef(env, arr);
	if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); return -1; }
	return 0;
}

FN(jint, drawGL)(JNIEnv *env, jclass c) { if (!loaded) return -1; glDraws++; return 0; }
FN(jint, drawGLVR)(JNIEnv *env, jclass c, jint w, jint h) { if (!loaded) return -1; glDraws++; return 0; }

FN(jint, readByte)(JNIEnv *env, jclass c, jint addr) {
	if (addr >= RAM_BASE && addr < RAM_BASE + RAM_SIZE) return ram[addr - RAM_BASE];
	return 0;
}

FN(jint, addIpsPatch)(JNIEnv *env, jclass c, jstring file) {
	char path[512];
	jstr(env, file, path, sizeof(path));
	FILE *f = fopen(path, "rb");
	if (!f || ipsCount >= MAX_IPS) { if (f) fclose(f); return -1; }
	fclose(f);
	strncpy(ipsList[ipsCount++], path, sizeof(ipsList[0]) - 1);
	return ipsCount;
}

/* enable 1 starts a new patch selection (addIpsPatch adds to it), 0 plays the ROM unpatched */
FN(jint, enableIpsPatch)(JNIEnv *env, jclass c, jint enable) { ipsEnabled = enable; if (enable) ipsCount = 0; return 0; }
FN(jint, toggleSprint)(JNIEnv *env, jclass c, jint enable) { sprint = enable; return 0; }
/* sets the language of the patch descriptions; the chosen patches stay for the next loadRom */
FN(jint, ipsInit)(JNIEnv *env, jclass c, jint lang) { ipsLanguage = lang; return 0; }

FN(jstring, getIpsPatchDesc)(JNIEnv *env, jclass c, jstring file) {
	char path[512], out[1024] = "";
	jstr(env, file, path, sizeof(path));
	FILE *f = fopen(path, "rb");
	if (f) {
		char line[256];
		size_t used = 0;
		while (fgets(line, sizeof(line), f)) {
			int text = 1;
			for (char *p = line; *p; p++) if ((unsigned char) *p < 9) { text = 0; break; }
			if (!text || line[0] == '[') break;
			size_t n = strlen(line);
			if (used + n >= sizeof(out)) break;
			memcpy(out + used, line, n + 1);
			used += n;
		}
		fclose(f);
	}
	return (*env)->NewStringUTF(env, out);
}

FN(jint, saveState)(JNIEnv *env, jclass c, jstring file) {
	char path[1024];
	jstr(env, file, path, sizeof(path));
	if (!loaded || !path[0]) return -1;
	FILE *f = fopen(path, "wb");
	if (!f) return -1;
	char name[64] = "";
	strncpy(name, romName, sizeof(name) - 1);
	fwrite("FBAS", 1, 4, f);
	fwrite(name, 1, sizeof(name), f);
	fwrite(&frame, sizeof(frame), 1, f);
	fwrite(posX, sizeof(posX), 1, f);
	fwrite(posY, sizeof(posY), 1, f);
	fwrite(ram, 1, sizeof(ram), f);
	int ok = ferror(f) == 0;
	fclose(f);
	return ok ? 0 : -1;
}

FN(jint, loadState)(JNIEnv *env, jclass c, jstring file) {
	char path[1024];
	jstr(env, file, path, sizeof(path));
	if (!loaded || !path[0]) return -1;
	FILE *f = fopen(path, "rb");
	if (!f) return -1;
	char magic[4], name[64];
	unsigned int fr;
	int px[4], py[4];
	static unsigned char buf[RAM_SIZE];
	int ok = fread(magic, 1, 4, f) == 4 && memcmp(magic, "FBAS", 4) == 0
		&& fread(name, 1, sizeof(name), f) == sizeof(name)
		&& fread(&fr, sizeof(fr), 1, f) == 1 && fread(px, sizeof(px), 1, f) == 1
		&& fread(py, sizeof(py), 1, f) == 1 && fread(buf, 1, sizeof(buf), f) == sizeof(buf);
	fclose(f);
	name[sizeof(name) - 1] = 0;
	if (!ok || strncmp(name, romName, sizeof(name) - 1) != 0) return -1;
	frame = fr;
	memcpy(posX, px, sizeof(px));
	memcpy(posY, py, sizeof(py));
	unsigned char patches = ram[0x31];
	memcpy(ram, buf, sizeof(ram));
	ram[0x31] = patches;
	return 0;
}

FN(jint, getCheatOptionCount)(JNIEnv *env, jclass c, jint i) {
	return (i >= 0 && i < cheatCount) ? cheats[i].count : 0;
}

FN(jint, cheatEnable)(JNIEnv *env, jclass c, jint i, jint option) {
	if (i < 0 || i >= cheatCount || option < 0 || option >= cheats[i].count) return -1;
	cheats[i].active = option;
	return 0;
}

/* count 0 clears every custom cheat; else slot <index> writes count addr/value pairs each frame */
FN(jint, setCustomCheat)(JNIEnv *env, jclass c, jint index, jint count, jintArray addr, jintArray val, jintArray flags) {
	if (count == 0) { memset(custom, 0, sizeof(custom)); return 0; }
	if (index < 0 || index >= MAX_CUSTOM || count < 0 || count > 128 || addr == NULL || val == NULL) return -1;
	if ((*env)->GetArrayLength(env, addr) < count || (*env)->GetArrayLength(env, val) < count) return -1;
	(*env)->GetIntArrayRegion(env, addr, 0, count, custom[index].addr);
	(*env)->GetIntArrayRegion(env, val, 0, count, custom[index].val);
	custom[index].count = count;
	return 0;
}

FN(jstring, getCheatOptionName)(JNIEnv *env, jclass c, jint i, jint option) {
	if (i < 0 || i >= cheatCount || option < 0 || option >= cheats[i].count) return (*env)->NewStringUTF(env, "");
	return (*env)->NewStringUTF(env, cheats[i].opt[option].name);
}

FN(jint, setControl)(JNIEnv *env, jclass c, jint type, jint state) {
	if (type == 1) status = state;
	return 0;
}

/* bit 0x1000 on port 0 resets the machine, bit 0x2000 enters the service (diagnostic) mode */
FN(jint, setKeyState)(JNIEnv *env, jclass c, jint port, jint bits) {
	if (port < 0 || port > 3) return -1;
	if (port == 0 && (bits & 0x1000)) {
		unsigned char resets = ram[0x30];
		resetMachine();
		ram[0x30] = (unsigned char) (resets + 1);
		bits &= ~0x1000;
	}
	if (port == 0 && (bits & 0x2000)) { diagCount++; bits &= ~0x2000; }
	keys[port] = bits;
	return 0;
}

FN(jint, setSoundEnable)(JNIEnv *env, jclass c, jint enable) { soundOn = enable; return 0; }
FN(jint, setGLQuality)(JNIEnv *env, jclass c, jint q) { glQuality = q; return 0; }
