/*
 * Stand-in for libgarranix_jni, the PSP emulator core of the app (org.garranix.garranix.NativeApp,
 * the display natives of com.zenverex.emu.psp.PspMojingActivity and NativeActivity, and the cheat
 * interface GarranixNativeInterface). It emulates no PSP: it keeps real state for what the app
 * hands it and reads back.
 *  - init2 boots the game file it is given ("-selectmode" = the core's own top-level screen) and
 *    reads the key map from <storage>/PSP/SYSTEM/controls.ini, writing the default one when the
 *    file is missing; "--state=PATH" loads that state after booting.
 *  - displayRender runs one frame while a game runs and is not paused: it counts frames and paints
 *    a plain picture (colour from the game's name, a bar that moves with the frame count, one
 *    square per held button) into the frame buffer behind getFboId.
 *  - keyDown/keyUp/joystickAxis turn key codes and hat axes into PSP buttons through the key map;
 *    updateDefalutKeymap replaces the key map.
 *  - sendMessage: "reset" restarts the game, "save state" SLOT writes
 *    <storage>/PSP/GARRANIX_STATE/<game>_<SLOT>.ppst with a .png thumbnail of the frame, "boot"
 *    PATH loads a .ppst state or boots another game; the netplay and cache settings are kept.
 *  - Cheats come from <storage>/PSP/Cheats/<game>.ini (_C1/_C0 name lines, _L 0xADDR 0xVALUE code
 *    lines); ApplyCheats keeps the enabled ones and, by_file, writes the list back.
 *  - queryConfig answers the settings the app asks for and the status keys "game", "frames",
 *    "buttons", "keymap", "lastState", "cheats", "server" and "topLevel".
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define FB_W 480
#define FB_H 272
#define NUM_KEYS 16
#define MAX_AXES 64
#define MAX_CHEATS 64

static const char *KEY_NAMES[NUM_KEYS] = {
	"Up", "Down", "Left", "Right", "Square", "Cross", "Triangle", "Circle",
	"R", "R2", "Select", "Start", "L", "L2", "L3", "R3"
};
/* Android key codes of a standard gamepad: DPAD, X A Y B, R1 R2, SELECT START, L1 L2, THUMBL THUMBR */
static const int DEFAULT_KEYMAP[NUM_KEYS] = {
	19, 20, 21, 22, 99, 96, 100, 97, 103, 105, 109, 108, 102, 104, 106, 107
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static char storage_dir[1024];
static char cache_dir[1024];
static char game_path[1024];
static char game_name[256];
static char last_state[1200];
static char server_ip[128];
static int server_port;
static char session_id[128];
static int open_as_server;
static int running;          /* a game is booted */
static int paused;
static int sound_paused;
static int touch_controls = 1;
static int display_ready;
static int disp_w, disp_h;
static long frames;
static unsigned int buttons;  /* bit i: KEY_NAMES[i] held */
static float axes[MAX_AXES];
static int keymap[NUM_KEYS];
static int audio_ready;
static int audio_frames, audio_rate;
static unsigned int fb[FB_W * FB_H];  /* 0xAARRGGBB */
static int applied_cheats;
static char cheat_names[MAX_CHEATS][128];

static void copy_jstring(JNIEnv *env, jstring s, char *out, size_t size) {
	out[0] = 0;
	if (s == NULL) return;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	if (c == NULL) return;
	snprintf(out, size, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

static void mkdirs(const char *path) {
	char tmp[1200];
	snprintf(tmp, sizeof(tmp), "%s", path);
	for (char *p = tmp + 1; *p; p++) {
		if (*p == '/') {
			*p = 0;
			mkdir(tmp, 0755);
			*p = '/';
		}
	}
	mkdir(tmp, 0755);
}

static int ends_with(const char *s, const char *suffix) {
	size_t a = strlen(s), b = strlen(suffix);
	return a >= b && strcmp(s + a - b, suffix) == 0;
}

/* "/x/y/game.iso" -> "game" */
static void name_no_ext(const char *path, char *out, size_t size) {
	const char *base = strrchr(path, '/');
	base = base ? base + 1 : path;
	snprintf(out, size, "%s", base);
	char *dot = strrchr(out, '.');
	if (dot) *dot = 0;
}

/* ---- key map and controls.ini ---- */

static void controls_path(char *out, size_t size) {
	snprintf(out, size, "%s/PSP/SYSTEM/controls.ini", storage_dir);
}

static void write_controls(void) {
	char path[1200], dir[1200];
	controls_path(path, sizeof(path));
	snprintf(dir, sizeof(dir), "%s/PSP/SYSTEM", storage_dir);
	mkdirs(dir);
	FILE *f = fopen(path, "w");
	if (!f) return;
	fprintf(f, "[ControlMapping]\n");
	for (int i = 0; i < NUM_KEYS; i++) {
		fprintf(f, "%s = 10-%d\n", KEY_NAMES[i], keymap[i]);
	}
	fclose(f);
}

static void load_controls(void) {
	char path[1200], line[256];
	memcpy(keymap, DEFAULT_KEYMAP, sizeof(keymap));
	controls_path(path, sizeof(path));
	FILE *f = fopen(path, "r");
	if (!f) {
		write_controls();
		return;
	}
	while (fgets(line, sizeof(line), f)) {
		char name[64];
		int dev, code;
		if (sscanf(line, " %63[^=] = %d-%d", name, &dev, &code) == 3) {
			size_t n = strlen(name);
			while (n > 0 && name[n - 1] == ' ') name[--n] = 0;
			for (int i = 0; i < NUM_KEYS; i++) {
				if (strcmp(name, KEY_NAMES[i]) == 0) keymap[i] = code;
			}
		}
	}
	fclose(f);
}

static int button_of_key(int key) {
	if (key == 0) return -1;
	for (int i = 0; i < NUM_KEYS; i++) {
		if (keymap[i] == key) return i;
	}
	return -1;
}

/* ---- the picture ---- */

static unsigned int name_colour(const char *name) {
	unsigned int h = 5381;
	for (const char *p = name; *p; p++) h = h * 33 + (unsigned char) *p;
	/* darkish colour so the bar and button squares stay visible */
	return 0xFF000000u | ((h & 0x7F0000u)) | ((h & 0x7F00u)) | (h & 0x7Fu);
}

static void fill_rect(int x0, int y0, int w, int h, unsigned int c) {
	for (int y = y0; y < y0 + h && y < FB_H; y++) {
		if (y < 0) continue;
		for (int x = x0; x < x0 + w && x < FB_W; x++) {
			if (x >= 0) fb[y * FB_W + x] = c;
		}
	}
}

static void paint_frame(void) {
	unsigned int bg = running ? name_colour(game_name) : 0xFF202020u;
	fill_rect(0, 0, FB_W, FB_H, bg);
	if (!running) return;
	fill_rect((int) (frames % FB_W), 0, 8, FB_H, 0xFFFFFFFFu);
	for (int i = 0; i < NUM_KEYS; i++) {
		unsigned int c = (buttons & (1u << i)) ? 0xFFFFD700u : 0xFF404040u;
		fill_rect(16 + i * 28, FB_H - 32, 20, 20, c);
	}
}

/* ---- PNG thumbnail (half size, stored deflate blocks) ---- */

static unsigned int crc_table[256];
static int crc_ready;

static unsigned int crc32_update(unsigned int crc, const unsigned char *buf, size_t len) {
	if (!crc_ready) {
		for (unsigned int n = 0; n < 256; n++) {
			unsigned int c = n;
			for (int k = 0; k < 8; k++) c = (c & 1) ? 0xEDB88320u ^ (c >> 1) : c >> 1;
			crc_table[n] = c;
		}
		crc_ready = 1;
	}
	crc ^= 0xFFFFFFFFu;
	for (size_t i = 0; i < len; i++) crc = crc_table[(crc ^ buf[i]) & 0xFF] ^ (crc >> 8);
	return crc ^ 0xFFFFFFFFu;
}

static void put32(unsigned char *p, unsigned int v) {
	p[0] = v >> 24; p[1] = v >> 16; p[2] = v >> 8; p[3] = v;
}

static void write_chunk(FILE *f, const char *type, const unsigned char *data, unsigned int len) {
	unsigned char hdr[8];
	put32(hdr, len);
	memcpy(hdr + 4, type, 4);
	fwrite(hdr, 1, 8, f);
	if (len) fwrite(data, 1, len, f);
	unsigned int crc = crc32_update(0, (const unsigned char *) type, 4);
	crc = crc32_update(crc ^ 0, data, len);
	unsigned char c[4];
	put32(c, crc);
	fwrite(c, 1, 4, f);
}

static int write_png(const char *path) {
	const int w = FB_W / 2, h = FB_H / 2;
	size_t raw_len = (size_t) h * (1 + w * 3);
	unsigned char *raw = malloc(raw_len);
	if (!raw) return 0;
	unsigned char *p = raw;
	for (int y = 0; y < h; y++) {
		*p++ = 0;
		for (int x = 0; x < w; x++) {
			unsigned int c = fb[(y * 2) * FB_W + x * 2];
			*p++ = c >> 16; *p++ = c >> 8; *p++ = c;
		}
	}
	size_t blocks = (raw_len + 65534) / 65535;
	size_t z_len = 2 + raw_len + blocks * 5 + 4;
	unsigned char *z = malloc(z_len);
	if (!z) { free(raw); return 0; }
	unsigned char *q = z;
	*q++ = 0x78; *q++ = 0x01;
	unsigned int a = 1, b = 0;
	for (size_t i = 0; i < raw_len; i++) { a = (a + raw[i]) % 65521; b = (b + a) % 65521; }
	for (size_t off = 0; off < raw_len; off += 65535) {
		size_t n = raw_len - off < 65535 ? raw_len - off : 65535;
		*q++ = off + n >= raw_len ? 1 : 0;
		*q++ = n & 0xFF; *q++ = n >> 8;
		*q++ = ~n & 0xFF; *q++ = (~n >> 8) & 0xFF;
		memcpy(q, raw + off, n);
		q += n;
	}
	put32(q, (b << 16) | a);
	FILE *f = fopen(path, "wb");
	if (!f) { free(raw); free(z); return 0; }
	static const unsigned char sig[8] = { 137, 'P', 'N', 'G', 13, 10, 26, 10 };
	fwrite(sig, 1, 8, f);
	unsigned char ihdr[13];
	put32(ihdr, w); put32(ihdr + 4, h);
	ihdr[8] = 8; ihdr[9] = 2; ihdr[10] = 0; ihdr[11] = 0; ihdr[12] = 0;
	write_chunk(f, "IHDR", ihdr, 13);
	write_chunk(f, "IDAT", z, (unsigned int) z_len);
	write_chunk(f, "IEND", NULL, 0);
	fclose(f);
	free(raw);
	free(z);
	return 1;
}

/* ---- games and states ---- */

static void boot_game(const char *path) {
	struct stat st;
	frames = 0;
	buttons = 0;
	memset(axes, 0, sizeof(axes));
	paused = 0;
	applied_cheats = 0;
	if (path[0] && strcmp(path, "-selectmode") != 0 && stat(path, &st) == 0 && S_ISREG(st.st_mode)) {
		snprintf(game_path, sizeof(game_path), "%s", path);
		name_no_ext(path, game_name, sizeof(game_name));
		running = 1;
	} else {
		game_path[0] = 0;
		game_name[0] = 0;
		running = 0;
	}
	paint_frame();
}

static int save_state(int slot) {
	char dir[1200], path[1200], png[1200];
	if (!running) return 0;
	snprintf(dir, sizeof(dir), "%s/PSP/GARRANIX_STATE", storage_dir);
	mkdirs(dir);
	snprintf(path, sizeof(path), "%s/%s_%d.ppst", dir, game_name, slot);
	snprintf(png, sizeof(png), "%s/%s_%d.png", dir, game_name, slot);
	FILE *f = fopen(path, "w");
	if (!f) return 0;
	fprintf(f, "GARRANIX-STATE 1\ngame=%s\nframes=%ld\nbuttons=%u\n", game_path, frames, buttons);
	fclose(f);
	paint_frame();
	write_png(png);
	snprintf(last_state, sizeof(last_state), "%s", path);
	return 1;
}

static int load_state(const char *path) {
	char line[1200], game[1024] = "";
	long fr = -1;
	unsigned int bt = 0;
	FILE *f = fopen(path, "r");
	if (!f) return 0;
	if (!fgets(line, sizeof(line), f) || strncmp(line, "GARRANIX-STATE", 14) != 0) {
		fclose(f);
		return 0;
	}
	while (fgets(line, sizeof(line), f)) {
		line[strcspn(line, "\n")] = 0;
		if (strncmp(line, "game=", 5) == 0) snprintf(game, sizeof(game), "%s", line + 5);
		else if (strncmp(line, "frames=", 7) == 0) fr = atol(line + 7);
		else if (strncmp(line, "buttons=", 8) == 0) bt = (unsigned int) strtoul(line + 8, NULL, 10);
	}
	fclose(f);
	if (fr < 0) return 0;
	if (game[0] && strcmp(game, game_path) != 0) boot_game(game);
	if (!running) return 0;
	frames = fr;
	buttons = bt;
	snprintf(last_state, sizeof(last_state), "%s", path);
	paint_frame();
	return 1;
}

/* ---- NativeApp ---- */

JNIEXPORT void JNICALL Java_org_garranix_garranix_NativeApp_audioConfig(JNIEnv *env, jclass cls, jint fpb, jint rate) {
	pthread_mutex_lock(&lock);
	audio_frames = fpb > 0 ? fpb : 512;
	audio_rate = rate > 0 ? rate : 44100;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_org_garranix_garranix_NativeApp_audioInit(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&lock);
	audio_ready = 1;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_org_garranix_garranix_NativeApp_init2(JNIEnv *env, jclass cls, jstring model,
		jint w, jint h, jstring lang, jstring apk, jstring dataDir, jstring extDir, jstring libDir,
		jstring shortcut, jstring installId, jint sdk, jstring stateArg) {
	char path[1024], state[1200];
	pthread_mutex_lock(&lock);
	copy_jstring(env, extDir, storage_dir, sizeof(storage_dir));
	copy_jstring(env, shortcut, path, sizeof(path));
	copy_jstring(env, stateArg, state, sizeof(state));
	last_state[0] = 0;
	load_controls();
	boot_game(path);
	if (strncmp(state, "--state=", 8) == 0 && state[8]) {
		load_state(state + 8);
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_org_garranix_garranix_NativeApp_shutdown(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&lock);
	running = 0;
	audio_ready = 0;
	game_path[0] = 0;
	game_name[0] = 0;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL Java_org_garranix_garranix_NativeApp_isLandscape(JNIEnv *env, jclass cls) {
	return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_org_garranix_garranix_NativeApp_isAtTopLevel(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&lock);
	int top = !running;
	pthread_mutex_unlock(&lock);
	return top ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jstring JNICALL Java_org_garranix_garranix_NativeApp_queryConfig(JNIEnv *env, jclass cls, jstring jname) {
	char name[128], out[1400];
	copy_jstring(env, jname, name, sizeof(name));
	out[0] = 0;
	pthread_mutex_lock(&lock);
	if (strcmp(name, "EnableBgMusic") == 0 || strcmp(name, "immersiveMode") == 0) {
		snprintf(out, sizeof(out), "0");
	} else if (strcmp(name, "game") == 0) {
		snprintf(out, sizeof(out), "%s", game_path);
	} else if (strcmp(name, "frames") == 0) {
		snprintf(out, sizeof(out), "%ld", frames);
	} else if (strcmp(name, "buttons") == 0) {
		snprintf(out, sizeof(out), "%u", buttons);
	} else if (strcmp(name, "keymap") == 0) {
		size_t n = 0;
		for (int i = 0; i < NUM_KEYS; i++) {
			n += snprintf(out + n, sizeof(out) - n, i ? ",%d" : "%d", keymap[i]);
		}
	} else if (strcmp(name, "lastState") == 0) {
		snprintf(out, sizeof(out), "%s", last_state);
	} else if (strcmp(name, "cheats") == 0) {
		snprintf(out, sizeof(out), "%d", applied_cheats);
	} else if (strcmp(name, "server") == 0) {
		if (server_ip[0]) snprintf(out, sizeof(out), "%s:%d%s", server_ip, server_port, open_as_server ? " host" : "");
	} else if (strcmp(name, "topLevel") == 0) {
		snprintf(out, sizeof(out), "%d", !running);
	}
	pthread_mutex_unlock(&lock);
	return (*env)->NewStringUTF(env, out);
}

JNIEXPORT void JNICALL Java_org_garranix_garranix_NativeApp_sendMessage(JNIEnv *env, jclass cls, jstring jmsg, jstring jarg) {
	char msg[128], arg[1200];
	copy_jstring(env, jmsg, msg, sizeof(msg));
	copy_jstring(env, jarg, arg, sizeof(arg));
	pthread_mutex_lock(&lock);
	if (strcmp(msg, "reset") == 0) {
		char path[1024];
		snprintf(path, sizeof(path), "%s", game_path);
		boot_game(path);
	} else if (strcmp(msg, "save state") == 0) {
		save_state(atoi(arg));
	} else if (strcmp(msg, "boot") == 0) {
		if (ends_with(arg, ".ppst")) load_state(arg);
		else boot_game(arg);
	} else if (strcmp(msg, "ServerIP") == 0) {
		snprintf(server_ip, sizeof(server_ip), "%s", arg);
	} else if (strcmp(msg, "ServerPort") == 0) {
		server_port = atoi(arg);
	} else if (strcmp(msg, "session") == 0) {
		snprintf(session_id, sizeof(session_id), "%s", arg);
	} else if (strcmp(msg, "openasserver") == 0) {
		open_as_server = 1;
	} else if (strcmp(msg, "cacheDir") == 0) {
		snprintf(cache_dir, sizeof(cache_dir), "%s", arg);
	} else if (strcmp(msg, "sound_pause") == 0) {
		sound_paused = 1;
	} else if (strcmp(msg, "sound_resume") == 0) {
		sound_paused = 0;
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_org_garranix_garranix_NativeApp_pause(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&lock);
	paused = 1;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_org_garranix_garranix_NativeApp_resume(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&lock);
	paused = 0;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jboolean JNICALL Java_org_garranix_garranix_NativeApp_keyDown(JNIEnv *env, jclass cls, jint dev, jint key, jboolean repeat) {
	pthread_mutex_lock(&lock);
	int b = button_of_key(key);
	if (b >= 0) buttons |= 1u << b;
	pthread_mutex_unlock(&lock);
	return b >= 0 ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL Java_org_garranix_garranix_NativeApp_keyUp(JNIEnv *env, jclass cls, jint dev, jint key) {
	int handled;
	pthread_mutex_lock(&lock);
	int b = button_of_key(key);
	if (b >= 0) {
		buttons &= ~(1u << b);
		handled = 1;
	} else if (key == 4 && running) {
		/* Back inside a game: the core leaves it for its top-level screen */
		boot_game("-selectmode");
		handled = 1;
	} else {
		handled = 0;
	}
	pthread_mutex_unlock(&lock);
	return handled ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL Java_org_garranix_garranix_NativeApp_beginJoystickEvent(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_org_garranix_garranix_NativeApp_joystickAxis(JNIEnv *env, jclass cls, jint dev, jint axis, jfloat value) {
	pthread_mutex_lock(&lock);
	if (axis >= 0 && axis < MAX_AXES) axes[axis] = value;
	/* hat axes 15 (x) and 16 (y) are the d-pad */
	if (axis == 15) {
		buttons &= ~((1u << 2) | (1u << 3));
		if (value < -0.5f) buttons |= 1u << 2;
		else if (value > 0.5f) buttons |= 1u << 3;
	} else if (axis == 16) {
		buttons &= ~((1u << 0) | (1u << 1));
		if (value < -0.5f) buttons |= 1u << 0;
		else if (value > 0.5f) buttons |= 1u << 1;
	}
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_org_garranix_garranix_NativeApp_endJoystickEvent(JNIEnv *env, jclass cls) {
}

JNIEXPORT void JNICALL Java_org_garranix_garranix_NativeApp_mouseWheelEvent(JNIEnv *env, jclass cls, jfloat x, jfloat y) {
}

JNIEXPORT void JNICALL Java_org_garranix_garranix_NativeApp_showTouchControll(JNIEnv *env, jclass cls, jboolean show) {
	pthread_mutex_lock(&lock);
	touch_controls = show ? 1 : 0;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT jint JNICALL Java_org_garranix_garranix_NativeApp_getFboId(JNIEnv *env, jclass cls) {
	pthread_mutex_lock(&lock);
	int id = display_ready && running ? 1 : 0;
	pthread_mutex_unlock(&lock);
	return id;
}

JNIEXPORT jint JNICALL Java_org_garranix_garranix_NativeApp_getFboWidth(JNIEnv *env, jclass cls) {
	return FB_W;
}

JNIEXPORT jint JNICALL Java_org_garranix_garranix_NativeApp_getFboHeight(JNIEnv *env, jclass cls) {
	return FB_H;
}

/* ---- display (PspMojingActivity and NativeActivity) ---- */

static void display_init(void) {
	pthread_mutex_lock(&lock);
	display_ready = 1;
	paint_frame();
	pthread_mutex_unlock(&lock);
}

static void display_resize(int w, int h) {
	pthread_mutex_lock(&lock);
	disp_w = w;
	disp_h = h;
	pthread_mutex_unlock(&lock);
}

static void display_render(void) {
	pthread_mutex_lock(&lock);
	if (display_ready && running && !paused) {
		frames++;
		paint_frame();
	}
	pthread_mutex_unlock(&lock);
}

static void display_shutdown(void) {
	pthread_mutex_lock(&lock);
	display_ready = 0;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_zenverex_emu_psp_PspMojingActivity_init(JNIEnv *env, jobject obj) {
	pthread_mutex_lock(&lock);
	display_ready = 0;
	pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_zenverex_emu_psp_PspMojingActivity_displayInit(JNIEnv *env, jobject obj) {
	display_init();
}

JNIEXPORT void JNICALL Java_com_zenverex_emu_psp_PspMojingActivity_displayResize(JNIEnv *env, jobject obj, jint w, jint h, jint dpi, jfloat xdpi) {
	display_resize(w, h);
}

JNIEXPORT void JNICALL Java_com_zenverex_emu_psp_PspMojingActivity_displayRender(JNIEnv *env, jobject obj) {
	display_render();
}

JNIEXPORT void JNICALL Java_com_zenverex_emu_psp_PspMojingActivity_displayShutdown(JNIEnv *env, jobject obj) {
	display_shutdown();
}

JNIEXPORT void JNICALL Java_com_zenverex_emu_psp_PspMojingActivity_updateDefalutKeymap(JNIEnv *env, jobject obj, jintArray map) {
	if (map == NULL) return;
	jsize n = (*env)->GetArrayLength(env, map);
	jint *keys = (*env)->GetIntArrayElements(env, map, NULL);
	if (keys == NULL) return;
	pthread_mutex_lock(&lock);
	for (int i = 0; i < NUM_KEYS; i++) keymap[i] = i < n ? keys[i] : 0;
	buttons = 0;
	pthread_mutex_unlock(&lock);
	(*env)->ReleaseIntArrayElements(env, map, keys, JNI_ABORT);
}

JNIEXPORT void JNICALL Java_org_garranix_garranix_NativeActivity_displayInit(JNIEnv *env, jobject obj) {
	display_init();
}

JNIEXPORT void JNICALL Java_org_garranix_garranix_NativeActivity_displayResize(JNIEnv *env, jobject obj, jint w, jint h, jint dpi, jfloat rate) {
	display_resize(w, h);
}

JNIEXPORT void JNICALL Java_org_garranix_garranix_NativeActivity_displayRender(JNIEnv *env, jobject obj) {
	display_render();
}

/* ---- cheats (GarranixNativeInterface) ---- */

static void cheat_path(char *out, size_t size) {
	snprintf(out, size, "%s/PSP/Cheats/%s.ini", storage_dir, game_name);
}

JNIEXPORT jobject JNICALL Java_org_garranix_garranix_GarranixNativeInterface_createInterface(JNIEnv *env, jclass cls) {
	jclass proxy = (*env)->FindClass(env, "org/garranix/garranix/GarranixNativeInterface$CppProxy");
	if (proxy == NULL) return NULL;
	jmethodID ctor = (*env)->GetMethodID(env, proxy, "<init>", "(J)V");
	if (ctor == NULL) return NULL;
	return (*env)->NewObject(env, proxy, ctor, (jlong) 1);
}

JNIEXPORT void JNICALL Java_org_garranix_garranix_GarranixNativeInterface_00024CppProxy_nativeDestroy(JNIEnv *env, jobject obj, jlong ref) {
}

static jobject new_cheat(JNIEnv *env, const char *name, jobject codes, int enable) {
	jclass item = (*env)->FindClass(env, "org/garranix/garranix/CheatItem");
	jmethodID ctor = (*env)->GetMethodID(env, item, "<init>", "(Ljava/lang/String;Ljava/util/HashMap;Z)V");
	return (*env)->NewObject(env, item, ctor, (*env)->NewStringUTF(env, name), codes, enable ? JNI_TRUE : JNI_FALSE);
}

static jobject new_long(JNIEnv *env, long long v) {
	jclass cls = (*env)->FindClass(env, "java/lang/Long");
	jmethodID valueOf = (*env)->GetStaticMethodID(env, cls, "valueOf", "(J)Ljava/lang/Long;");
	return (*env)->CallStaticObjectMethod(env, cls, valueOf, (jlong) v);
}

JNIEXPORT jobject JNICALL Java_org_garranix_garranix_GarranixNativeInterface_00024CppProxy_native_1GetCheatList(JNIEnv *env, jobject obj, jlong ref) {
	char path[1200], line[256], name[128] = "";
	int enable = 0, have = 0;
	jclass listCls = (*env)->FindClass(env, "java/util/ArrayList");
	jobject list = (*env)->NewObject(env, listCls, (*env)->GetMethodID(env, listCls, "<init>", "()V"));
	jmethodID add = (*env)->GetMethodID(env, listCls, "add", "(Ljava/lang/Object;)Z");
	jclass mapCls = (*env)->FindClass(env, "java/util/HashMap");
	jmethodID mapCtor = (*env)->GetMethodID(env, mapCls, "<init>", "()V");
	jmethodID put = (*env)->GetMethodID(env, mapCls, "put", "(Ljava/lang/Object;Ljava/lang/Object;)Ljava/lang/Object;");
	jobject codes = NULL;
	pthread_mutex_lock(&lock);
	cheat_path(path, sizeof(path));
	int ok = running;
	pthread_mutex_unlock(&lock);
	FILE *f = ok ? fopen(path, "r") : NULL;
	if (!f) return list;
	while (fgets(line, sizeof(line), f)) {
		line[strcspn(line, "\r\n")] = 0;
		if (strncmp(line, "_C", 2) == 0 && (line[2] == '0' || line[2] == '1')) {
			if (have) (*env)->CallBooleanMethod(env, list, add, new_cheat(env, name, codes, enable));
			enable = line[2] == '1';
			snprintf(name, sizeof(name), "%s", line[3] == ' ' ? line + 4 : line + 3);
			codes = (*env)->NewObject(env, mapCls, mapCtor);
			have = 1;
		} else if (have && strncmp(line, "_L ", 3) == 0) {
			unsigned long long addr, val;
			if (sscanf(line + 3, "%llx %llx", &addr, &val) == 2) {
				(*env)->CallObjectMethod(env, codes, put, new_long(env, (long long) addr), new_long(env, (long long) val));
			}
		}
	}
	if (have) (*env)->CallBooleanMethod(env, list, add, new_cheat(env, name, codes, enable));
	fclose(f);
	return list;
}

JNIEXPORT void JNICALL Java_org_garranix_garranix_GarranixNativeInterface_00024CppProxy_native_1ApplyCheats(JNIEnv *env, jobject obj, jlong ref, jobject list, jboolean byFile) {
	jclass listCls = (*env)->FindClass(env, "java/util/ArrayList");
	jmethodID size = (*env)->GetMethodID(env, listCls, "size", "()I");
	jmethodID get = (*env)->GetMethodID(env, listCls, "get", "(I)Ljava/lang/Object;");
	jclass item = (*env)->FindClass(env, "org/garranix/garranix/CheatItem");
	jmethodID getName = (*env)->GetMethodID(env, item, "getName", "()Ljava/lang/String;");
	jmethodID getEnable = (*env)->GetMethodID(env, item, "getEnable", "()Z");
	jmethodID getCodes = (*env)->GetMethodID(env, item, "getCodes", "()Ljava/util/HashMap;");
	jclass mapCls = (*env)->FindClass(env, "java/util/HashMap");
	jmethodID entrySet = (*env)->GetMethodID(env, mapCls, "entrySet", "()Ljava/util/Set;");
	jclass setCls = (*env)->FindClass(env, "java/util/Set");
	jmethodID toArray = (*env)->GetMethodID(env, setCls, "toArray", "()[Ljava/lang/Object;");
	jclass entryCls = (*env)->FindClass(env, "java/util/Map$Entry");
	jmethodID getKey = (*env)->GetMethodID(env, entryCls, "getKey", "()Ljava/lang/Object;");
	jmethodID getValue = (*env)->GetMethodID(env, entryCls, "getValue", "()Ljava/lang/Object;");
	jclass longCls = (*env)->FindClass(env, "java/lang/Long");
	jmethodID longValue = (*env)->GetMethodID(env, longCls, "longValue", "()J");
	char path[1200];
	FILE *f = NULL;
	int n = list ? (*env)->CallIntMethod(env, list, size) : 0;
	int enabled = 0;

	pthread_mutex_lock(&lock);
	cheat_path(path, sizeof(path));
	if (byFile && running) {
		char dir[1200];
		snprintf(dir, sizeof(dir), "%s/PSP/Cheats", storage_dir);
		mkdirs(dir);
		f = fopen(path, "w");
	}
	for (int i = 0; i < n; i++) {
		jobject it = (*env)->CallObjectMethod(env, list, get, i);
		jstring jname = (jstring) (*env)->CallObjectMethod(env, it, getName);
		int on = (*env)->CallBooleanMethod(env, it, getEnable);
		char name[128];
		copy_jstring(env, jname, name, sizeof(name));
		if (on && enabled < MAX_CHEATS) {
			snprintf(cheat_names[enabled], sizeof(cheat_names[0]), "%s", name);
			enabled++;
		}
		if (f) {
			fprintf(f, "_C%d %s\n", on ? 1 : 0, name);
			jobject codes = (*env)->CallObjectMethod(env, it, getCodes);
			if (codes) {
				jobjectArray entries = (jobjectArray) (*env)->CallObjectMethod(env, (*env)->CallObjectMethod(env, codes, entrySet), toArray);
				jsize m = (*env)->GetArrayLength(env, entries);
				for (jsize k = 0; k < m; k++) {
					jobject e = (*env)->GetObjectArrayElement(env, entries, k);
					jlong key = (*env)->CallLongMethod(env, (*env)->CallObjectMethod(env, e, getKey), longValue);
					jlong val = (*env)->CallLongMethod(env, (*env)->CallObjectMethod(env, e, getValue), longValue);
					fprintf(f, "_L 0x%08llX 0x%08llX\n", (unsigned long long) key, (unsigned long long) val);
				}
			}
		}
	}
	if (f) fclose(f);
	applied_cheats = enabled;
	pthread_mutex_unlock(&lock);
}
