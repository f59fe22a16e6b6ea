/*
 * The game's native engine "engine", loaded by ui.BoardView: the engine's own board, the move rules
 * and the device's search. Its tables (neighbours, cell values, cell positions) are read from
 * data.BoardInfo. The device's pieces start on cells 0..9 and go for 111..120; the player's start on
 * 111..120 and go for 0..9.
 */
#include <jni.h>
#include <string.h>

#define CELLS 121
#define PIECES 10
#define EMPTY 0
#define PLAYER 1
#define DEVICE 2

static int neighbor[CELLS][6];
static int value[CELLS];
static int pos[CELLS * 2];
static int loaded;

static int board[CELLS];
/* device[i] keeps the slot order of BoardInfo.mDeviceChessIndex: a piece keeps its slot when it moves */
static int device[PIECES];
static int player[PIECES];
/* sum of value[] over the device's cells less the sum over the player's cells */
static int score;

static void loadTables(JNIEnv *env) {
    if (loaded) {
        return;
    }
    jclass cls = (*env)->FindClass(env, "com/rentatra/chinesechecker/data/BoardInfo");
    jobjectArray rows = (*env)->GetStaticObjectField(env, cls,
            (*env)->GetStaticFieldID(env, cls, "ChessNeighbor", "[[I"));
    for (int i = 0; i < CELLS; i++) {
        jintArray row = (*env)->GetObjectArrayElement(env, rows, i);
        (*env)->GetIntArrayRegion(env, row, 0, 6, neighbor[i]);
        (*env)->DeleteLocalRef(env, row);
    }
    jintArray values = (*env)->GetStaticObjectField(env, cls,
            (*env)->GetStaticFieldID(env, cls, "chessValue", "[I"));
    (*env)->GetIntArrayRegion(env, values, 0, CELLS, value);
    jintArray positions = (*env)->GetStaticObjectField(env, cls,
            (*env)->GetStaticFieldID(env, cls, "chessPos", "[I"));
    (*env)->GetIntArrayRegion(env, positions, 0, CELLS * 2, pos);
    loaded = 1;
}

/* Every empty cell the piece on `from` can reach: one step to a neighbour, or a chain of jumps,
 * each over one occupied neighbour onto the empty cell straight behind it. Returns their count. */
static int reachable(int from, int *out) {
    int listed[CELLS] = {0}, visited[CELLS] = {0}, queue[CELLS];
    int count = 0, head = 0, tail = 0, owner = board[from];

    board[from] = EMPTY; /* the moving piece has left its cell */
    listed[from] = visited[from] = 1;
    for (int d = 0; d < 6; d++) {
        int to = neighbor[from][d];
        if (to >= 0 && board[to] == EMPTY) {
            listed[to] = 1;
            out[count++] = to;
        }
    }
    queue[tail++] = from;
    while (head < tail) {
        int cell = queue[head++];
        for (int d = 0; d < 6; d++) {
            int over = neighbor[cell][d];
            if (over < 0 || board[over] == EMPTY) {
                continue;
            }
            int to = neighbor[over][d];
            if (to < 0 || board[to] != EMPTY || visited[to]) {
                continue;
            }
            visited[to] = 1;
            queue[tail++] = to;
            if (!listed[to]) {
                listed[to] = 1;
                out[count++] = to;
            }
        }
    }
    board[from] = owner;
    return count;
}

/* moves the piece in pieces[slot] to `to`, keeping board and score in step */
static void place(int *pieces, int slot, int to) {
    int from = pieces[slot], owner = board[from];
    int gain = value[to] - value[from];
    board[from] = EMPTY;
    board[to] = owner;
    pieces[slot] = to;
    score += owner == DEVICE ? gain : -gain;
}

static int slotOf(const int *pieces, int cell) {
    for (int i = 0; i < PIECES; i++) {
        if (pieces[i] == cell) {
            return i;
        }
    }
    return -1;
}

static int alphaBeta(int depth, int alpha, int beta, int max) {
    if (depth == 0) {
        return score;
    }
    int *pieces = max ? device : player;
    int moved = 0, targets[CELLS];
    for (int i = 0; i < PIECES; i++) {
        int from = pieces[i];
        int count = reachable(from, targets);
        for (int k = 0; k < count; k++) {
            moved = 1;
            place(pieces, i, targets[k]);
            int v = alphaBeta(depth - 1, alpha, beta, !max);
            place(pieces, i, from);
            if (max && v > alpha) {
                alpha = v;
            } else if (!max && v < beta) {
                beta = v;
            }
            if (alpha >= beta) {
                return max ? alpha : beta;
            }
        }
    }
    if (!moved) {
        return score;
    }
    return max ? alpha : beta;
}

static void recount(void) {
    score = 0;
    for (int i = 0; i < PIECES; i++) {
        score += value[device[i]] - value[player[i]];
    }
}

/* plays the device's move in the engine and hands it to BoardView.afterMoveOpposite with the
 * device pieces' (row, column) pairs; a move of 0 to 0 means the device had none */
static void playOpposite(JNIEnv *env, jobject view, int sor, int des) {
    int slot = slotOf(device, sor);
    if (slot >= 0) {
        place(device, slot, des);
    }
    jint coordinates[PIECES * 2];
    for (int i = 0; i < PIECES; i++) {
        coordinates[i * 2] = pos[device[i] * 2];
        coordinates[i * 2 + 1] = pos[device[i] * 2 + 1];
    }
    jintArray array = (*env)->NewIntArray(env, PIECES * 2);
    (*env)->SetIntArrayRegion(env, array, 0, PIECES * 2, coordinates);
    jclass cls = (*env)->GetObjectClass(env, view);
    (*env)->CallVoidMethod(env, view, (*env)->GetMethodID(env, cls, "afterMoveOpposite", "(II[I)V"),
            sor, des, array);
}

/* the device's move from the root of a search `depth` plies deep (1: the move that raises the value most) */
static int searchRoot(JNIEnv *env, jobject view, int depth, int alpha, int beta) {
    int found = 0, bestFrom = 0, bestTo = 0, targets[CELLS];
    recount();
    for (int i = 0; i < PIECES; i++) {
        int from = device[i];
        int count = reachable(from, targets);
        for (int k = 0; k < count; k++) {
            place(device, i, targets[k]);
            int v = alphaBeta(depth - 1, alpha, beta, 0);
            place(device, i, from);
            if (!found || v > alpha) {
                alpha = v > alpha ? v : alpha;
                found = 1;
                bestFrom = from;
                bestTo = targets[k];
            }
        }
    }
    playOpposite(env, view, bestFrom, bestTo);
    return alpha;
}

JNIEXPORT void JNICALL Java_com_rentatra_chinesechecker_ui_BoardView_dataInit(JNIEnv *env, jobject view) {
    loadTables(env);
    memset(board, EMPTY, sizeof(board));
    for (int i = 0; i < PIECES; i++) {
        device[i] = i;
        player[i] = CELLS - PIECES + i;
        board[device[i]] = DEVICE;
        board[player[i]] = PLAYER;
    }
}

JNIEXPORT jboolean JNICALL Java_com_rentatra_chinesechecker_ui_BoardView_isValidMove(JNIEnv *env, jobject view,
        jint sor, jint des, jobject context) {
    int targets[CELLS];
    if (sor < 0 || sor >= CELLS || board[sor] != PLAYER) {
        return JNI_FALSE;
    }
    int count = reachable(sor, targets);
    for (int k = 0; k < count; k++) {
        if (targets[k] == des) {
            return JNI_TRUE;
        }
    }
    return JNI_FALSE;
}

JNIEXPORT void JNICALL Java_com_rentatra_chinesechecker_ui_BoardView_makeMove(JNIEnv *env, jobject view,
        jint sor, jint des) {
    int slot = slotOf(player, sor);
    if (slot >= 0) {
        place(player, slot, des);
    }
    jclass cls = (*env)->GetObjectClass(env, view);
    (*env)->CallVoidMethod(env, view, (*env)->GetMethodID(env, cls, "afterMakeMove", "(II)V"), sor, des);
}

JNIEXPORT void JNICALL Java_com_rentatra_chinesechecker_ui_BoardView_makeMoveOpposite(JNIEnv *env, jobject view,
        jint sor, jint des) {
    playOpposite(env, view, sor, des);
}

JNIEXPORT jint JNICALL Java_com_rentatra_chinesechecker_ui_BoardView_searchAlgorithm(JNIEnv *env, jobject view,
        jint level, jint alpha, jint beta, jboolean max) {
    return searchRoot(env, view, level, alpha, beta);
}

JNIEXPORT void JNICALL Java_com_rentatra_chinesechecker_ui_BoardView_searchfinal(JNIEnv *env, jobject view) {
    searchRoot(env, view, 1, -100000, 100000);
}
