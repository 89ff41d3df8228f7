/*
 * Stand-in for the native reader library JnContactlessCard behind com.tordevia.nfc.Chip.
 * It plays one transit card (CPU wallet) in memory: the card answers only a tag whose id is
 * its serial number, keeps its balance, online transaction counter and last ten records, and
 * loads money only with a MAC2 computed by the top-up server (stubs/cardserver/TopUpServer.java)
 * from the card key both share. Answers go back through Chip.putBuffer, four characters an int.
 *
 * MAC: FNV-1a (32 bit) over the key text followed by the data text, as eight hex digits.
 * Answers ("|" separated, offsets as read after the "|" are removed):
 *   0xE1 read card     9000|serial(8)|"04" type(2)|status(2) cardNo(16)|expiry(8) ver(2)|balance(8 hex, fen)
 *   0xE3 records       9000|record x10, newest first: seq(4) overdraft(6) amount(8) type(2)
 *                      terminal(12) time(14); an empty slot is all zeros
 *   0xE5/0xE8 init for load (apdu: amount in fen; 0xE8 is a test load that credits nothing)
 *                      9000|amount(8) "02" "01"|balance(8) ssTimes(4) "01" "02" random(8) MAC1(8)|MAC(8)
 *   0xA2 challenge     9000|random(8)|MAC(random)
 *   0xA1 apdu          04 D6 P1 P2 Lc data MAC(challenge + apdu head), file P1&0x1F 05 or 15 -> 9000
 *   0xE6 credit        apdu "supplyTime|MAC2" -> 9000|TAC(8); the amount joins the balance
 *   0xFF release       drops the pending load and challenge
 * A tag that is not the card gets 9009 (no card of this system on the reader).
 */
#include <jni.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>

#define RECORDS 10
#define RECORD_LEN 46

static const char *KEY = "3F8A21C07D5E9B14";
static const char *SERIAL = "5A3C91E2";
static const char *CARD_TYPE = "01";
static const char *CARD_NO = "3710010000012345";
static long balance = 34560;
static int ssTimes = 7;
static char records[RECORDS][RECORD_LEN + 1] = {
	"0003" "000000" "000000C8" "06" "371001000123" "20261214180240",
	"0002" "000000" "00000064" "06" "371001000087" "20261210074512",
	"0001" "000000" "00001388" "02" "000000371001" "20261201091500"
};
static char challenge[9];
static long loadAmount;
static int loadPending, loadTest;
static char loadRandom[9];

static void mac(const char *data, char *out) {
	unsigned int h = 2166136261u;
	const char *parts[2] = { KEY, data };
	for (int p = 0; p < 2; p++)
		for (const char *c = parts[p]; *c; c++) {
			h ^= (unsigned char) *c;
			h *= 16777619u;
		}
	sprintf(out, "%08X", h);
}

static void randomHex(char *out) {
	static int seeded;
	if (!seeded) {
		srand((unsigned) time(NULL));
		seeded = 1;
	}
	sprintf(out, "%04X%04X", rand() & 0xFFFF, rand() & 0xFFFF);
}

static void answer(JNIEnv *env, jobject chip, const char *s) {
	jmethodID put = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, chip), "putBuffer", "(I)V");
	size_t n = strlen(s);
	for (size_t i = 0; i < n; i += 4) {
		unsigned int v = 0;
		for (size_t k = 0; k < 4 && i + k < n; k++)
			v |= ((unsigned int) (unsigned char) s[i + k]) << (8 * k);
		(*env)->CallVoidMethod(env, chip, put, (jint) v);
	}
}

/* The card is on the reader when the chip's tag id is the card's serial number. */
static int cardPresent(JNIEnv *env, jobject chip) {
	jclass cls = (*env)->GetObjectClass(env, chip);
	jobject tag = (*env)->CallObjectMethod(env, chip,
			(*env)->GetMethodID(env, cls, "getTag", "()Landroid/nfc/Tag;"));
	if (tag == NULL) return 0;
	jbyteArray id = (jbyteArray) (*env)->CallObjectMethod(env, tag,
			(*env)->GetMethodID(env, (*env)->GetObjectClass(env, tag), "getId", "()[B"));
	if (id == NULL) return 0;
	jsize len = (*env)->GetArrayLength(env, id);
	jbyte b[16];
	if (len != 4) return 0;
	(*env)->GetByteArrayRegion(env, id, 0, len, b);
	char hex[9];
	sprintf(hex, "%02X%02X%02X%02X", (unsigned char) b[0], (unsigned char) b[1],
			(unsigned char) b[2], (unsigned char) b[3]);
	return strcmp(hex, SERIAL) == 0;
}

static void getText(JNIEnv *env, jstring s, char *out, size_t size) {
	out[0] = 0;
	if (s == NULL) return;
	const char *c = (*env)->GetStringUTFChars(env, s, NULL);
	snprintf(out, size, "%s", c);
	(*env)->ReleaseStringUTFChars(env, s, c);
}

JNIEXPORT void JNICALL Java_com_tordevia_nfc_Chip_readCard(JNIEnv *env, jobject chip, jstring apdu) {
	char out[80];
	if (!cardPresent(env, chip)) { answer(env, chip, "9009"); return; }
	sprintf(out, "9000|%s|04%s|01%s|2030123101|%08lX", SERIAL, CARD_TYPE, CARD_NO, balance);
	answer(env, chip, out);
}

JNIEXPORT void JNICALL Java_com_tordevia_nfc_Chip_readConsume(JNIEnv *env, jobject chip) {
	char out[8 + RECORDS * (RECORD_LEN + 1)];
	if (!cardPresent(env, chip)) { answer(env, chip, "9009"); return; }
	strcpy(out, "9000");
	for (int i = 0; i < RECORDS; i++) {
		strcat(out, "|");
		if (records[i][0]) strcat(out, records[i]);
		else strcat(out, "0000000000000000000000000000000000000000000000");
	}
	answer(env, chip, out);
}

static void initializeForLoad(JNIEnv *env, jobject chip, jstring apdu, int test) {
	char amount[16], data[64], mac1[9], keyData[33], keyMac[9], out[80];
	if (!cardPresent(env, chip)) { answer(env, chip, "9009"); return; }
	getText(env, apdu, amount, sizeof amount);
	loadAmount = atol(amount);
	if (loadAmount <= 0) { answer(env, chip, "6A80"); return; }
	randomHex(loadRandom);
	sprintf(data, "%08lX%08lX02%04X%s", balance, loadAmount, ssTimes, loadRandom);
	mac(data, mac1);
	sprintf(keyData, "%08lX%04X0102%s%s", balance, ssTimes, loadRandom, mac1);
	mac(keyData, keyMac);
	loadPending = 1;
	loadTest = test;
	sprintf(out, "9000|%08lX0201|%s|%s", loadAmount, keyData, keyMac);
	answer(env, chip, out);
}

JNIEXPORT void JNICALL Java_com_tordevia_nfc_Chip_cpuCardWalletInitializeForLoad(JNIEnv *env, jobject chip, jstring apdu) {
	initializeForLoad(env, chip, apdu, 0);
}

JNIEXPORT void JNICALL Java_com_tordevia_nfc_Chip_cpuCardWalletInitializeForLoadTest(JNIEnv *env, jobject chip, jstring apdu) {
	initializeForLoad(env, chip, apdu, 1);
}

JNIEXPORT void JNICALL Java_com_tordevia_nfc_Chip_GetChallenge(JNIEnv *env, jobject chip, jstring apdu) {
	char m[9], out[32];
	if (!cardPresent(env, chip)) { answer(env, chip, "9009"); return; }
	randomHex(challenge);
	mac(challenge, m);
	sprintf(out, "9000|%s|%s", challenge, m);
	answer(env, chip, out);
}

JNIEXPORT void JNICALL Java_com_tordevia_nfc_Chip_SendApdu(JNIEnv *env, jobject chip, jstring apdu) {
	char a[160], data[200], m[9];
	if (!cardPresent(env, chip)) { answer(env, chip, "9009"); return; }
	getText(env, apdu, a, sizeof a);
	size_t n = strlen(a);
	if (!challenge[0]) { answer(env, chip, "6984"); return; }
	if (n < 18 || strncmp(a, "04D6", 4) != 0) { answer(env, chip, "6D00"); return; }
	snprintf(data, sizeof data, "%s%.*s", challenge, (int) (n - 8), a);
	mac(data, m);
	challenge[0] = 0;
	if (strcmp(m, a + n - 8) != 0) { answer(env, chip, "6988"); return; }
	unsigned int p1 = 0;
	sscanf(a + 4, "%2X", &p1);
	if ((p1 & 0x1F) != 0x05 && (p1 & 0x1F) != 0x15) { answer(env, chip, "6A82"); return; }
	answer(env, chip, "9000");
}

JNIEXPORT void JNICALL Java_com_tordevia_nfc_Chip_cpuCardWalletCreditForLoad(JNIEnv *env, jobject chip, jstring apdu) {
	char a[64], supplyTime[32], data[80], mac2[9], tac[9], out[32];
	if (!cardPresent(env, chip)) { answer(env, chip, "9009"); return; }
	if (!loadPending) { answer(env, chip, "6985"); return; }
	getText(env, apdu, a, sizeof a);
	char *bar = strchr(a, '|');
	if (bar == NULL || bar - a != 14) { answer(env, chip, "6A80"); return; }
	snprintf(supplyTime, sizeof supplyTime, "%.14s", a);
	sprintf(data, "%s%04X%08lX02%s", loadRandom, ssTimes, loadAmount, supplyTime);
	mac(data, mac2);
	loadPending = 0;
	if (strcmp(mac2, bar + 1) != 0) { answer(env, chip, "9302"); return; }
	if (!loadTest) {
		balance += loadAmount;
		ssTimes++;
		char iccid[32] = "";
		jclass cls = (*env)->GetObjectClass(env, chip);
		getText(env, (jstring) (*env)->CallObjectMethod(env, chip,
				(*env)->GetMethodID(env, cls, "getIccid", "()Ljava/lang/String;")), iccid, sizeof iccid);
		memmove(records[1], records[0], sizeof records[0] * (RECORDS - 1));
		snprintf(records[0], sizeof records[0], "%04X000000%08lX02%12s%s", ssTimes, loadAmount,
				strlen(iccid) >= 12 ? iccid + strlen(iccid) - 12 : "000000000000", supplyTime);
	}
	sprintf(data, "%08lX02%s", loadAmount, supplyTime);
	mac(data, tac);
	sprintf(out, "9000|%s", tac);
	answer(env, chip, out);
}

JNIEXPORT void JNICALL Java_com_tordevia_nfc_Chip_releaseResource(JNIEnv *env, jobject chip) {
	loadPending = 0;
	challenge[0] = 0;
	answer(env, chip, "9000");
}
