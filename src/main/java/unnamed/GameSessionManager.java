/*
 * Drives a session of language games. startGame() fixes the category and first lesson and builds
 * the first pager; nextGame() then walks the game types of the current lesson before moving to the
 * next lesson in the category, logging an event for each game it builds. Lesson lookups read the
 * category's word entries from the GameDataSource made by createDatabase(), which must run before
 * any call that searches lessons. The built pager and the data source are kept so that
 * releaseGame() and releaseDatabase() can free them.
 */
package unnamed;

import android.content.Context;

import java.util.List;

import unnamed.ExpansionConstants.GameType;

/**
 * Tracks a round of games. gameIndex steps through the category's lessons, and attemptIndex steps
 * through game types within one lesson, counted from currentType.
 */
public class GameSessionManager {

    private GameDataSource gameDatabase;
    private GamePager<?> currentGame;
    private GameType currentType;
    /**
     * The lesson startGame() began with; every later lesson is found by its offset from this one
     * in the category list.
     */
    private int firstLessonId;
    private int categoryId;

    private int gameIndex;
    private int attemptIndex;



    public GameSessionManager() {
        this.currentGame = null;
        this.gameDatabase = null;
        this.currentType = GameType.GAMETYPE_INVALID;
        this.firstLessonId = -1;
        this.categoryId = -1;

        this.gameIndex = 0;
        this.attemptIndex = 0;
    }


    /**
     * Resets both counters, so each start begins at the given lesson and type. The difficulty
     * applies only to this first game; later games are built with -1.
     */
    public GamePager<?> startGame(GameType gameType, int lessonId, int categoryId, int difficulty) {
        currentType = gameType;

        firstLessonId = lessonId;
        this.categoryId = categoryId;

        gameIndex = 0;
        attemptIndex = 0;

        GamePager<?> result = createGame(gameType, lessonId, difficulty);

        recordProgress(categoryId, lessonId, gameType);

        return result;
    }


    public GamePager<?> nextGame() {
        GamePager<?> result = null;

        if (hasNextType()) {
            attemptIndex++;

            // The slot is the current type's gameOrder entry plus the attempt count, wrapped by
            // the number of types. For example, if gameOrder gave 5, there were 8 types and
            // attemptIndex became 4, then (5+4)%8 picks slot 1.
            int index = (ExpansionConstants.gameOrder[currentType.ordinal()] + attemptIndex) % GameType.values().length;
            GameType gameType = GameType.values()[index];

            // An invalid slot is skipped by stepping attemptIndex once more, so the counter also
            // records the skip.
            if (gameType == GameType.GAMETYPE_INVALID) {
                attemptIndex++;

                index = (ExpansionConstants.gameOrder[currentType.ordinal()] + attemptIndex) % GameType.values().length;
            }

            // The slot is mapped through gameOrder again to get the type actually played.
            gameType = GameType.values()[ExpansionConstants.gameOrder[index]];

            WordEntry entry = findCurrentLesson();

            if (entry == null) {
                return null;
            }

            result = createGame(gameType, entry.wordId, -1);

            recordProgress(categoryId, entry.wordId, gameType);
        } else {
            // All types of this lesson are done, so the walk restarts at vocabulary. gameIndex
            // advances only when another lesson exists; otherwise null is returned with the
            // counters already reset.
            attemptIndex = 0;
            currentType = GameType.GAMETYPE_VOCABULARY;

            if (hasNextGame()) {
                gameIndex++;
                WordEntry entry = findCurrentLesson();

                if (entry == null) {
                    return null;
                }

                result = createGame(currentType, entry.wordId, -1);

                recordProgress(categoryId, entry.wordId, currentType);
            }
        }

        return result;
    }


    /**
     * Runs the same selection as nextGame() on local copies of the counters, leaving session state
     * and the current pager untouched. Its only effect is the logged event for the game that would
     * come next.
     */
    public void previewNextGame()
    {
        int attempt = attemptIndex;

        if (hasNextType()) {
            attempt++;

            int index = (ExpansionConstants.gameOrder[currentType.ordinal()] + attempt) % GameType.values().length;
            GameType gameType = GameType.values()[index];

            if (gameType == GameType.GAMETYPE_INVALID) {
                attempt++;

                index = (ExpansionConstants.gameOrder[currentType.ordinal()] + attempt) % GameType.values().length;
            }

            gameType = GameType.values()[ExpansionConstants.gameOrder[index]];

            WordEntry entry = findCurrentLesson();

            if (entry == null) {
                return;
            }

            recordProgress(categoryId, entry.wordId, gameType);
        } else {
            GameType gameType = GameType.GAMETYPE_VOCABULARY;
            int game = gameIndex + 1;

            if (hasNextGame()) {
                // findLesson is used with gameIndex + 1 because findCurrentLesson() reads the
                // field, which is not advanced here.
                WordEntry entry = findLesson(categoryId, firstLessonId, game);

                if (entry == null) {
                    return;
                }

                recordProgress(categoryId, entry.wordId, gameType);
            }
        }
    }


    /**
     * Stays on the current lesson (gameIndex unchanged) and goes back to its first, vocabulary
     * game.
     */
    public GamePager<?> restartLesson() {
        attemptIndex = 0;
        currentType = GameType.GAMETYPE_VOCABULARY;

        WordEntry entry = findCurrentLesson();

        return createGame(currentType, entry.wordId, -1);
    }

    /**
     * No type is left once attemptIndex + 1 reaches the number of types. On the final step the
     * result is also false when the next slot is the invalid type, since nextGame() would skip
     * that slot and move past the end.
     */
    public boolean hasNextType() {
        boolean result = true;

        if (attemptIndex + 1 >= GameType.values().length) {
            result = false;
        } else {
            if (attemptIndex + 2 >= GameType.values().length) {
                int index = (ExpansionConstants.gameOrder[currentType.ordinal()] + attemptIndex + 1) % GameType.values().length;

                if (GameType.values()[index] == GameType.GAMETYPE_INVALID) {
                    result = false;
                }
            }
        }

        return result;
    }


    /**
     * With 5 entries this is true for gameIndex 0 to 3, so nextGame() stops advancing at the fifth
     * lesson.
     */
    public boolean hasNextGame() {
        List<WordEntry> array = gameDatabase.getLessonIndex().getWordEntries(categoryId, 2);

        return gameIndex < array.size() - 1;
    }

    /**
     * Returns the lesson gameIndex places after the one matching firstLessonId, wrapping around.
     * With 5 lessons, a match at 3 and gameIndex 4, (3+4)%5 gives 2. Returns null when nothing
     * matches, including for an empty list.
     */
    private WordEntry findCurrentLesson() {
        List<WordEntry> array = gameDatabase.getLessonIndex().getWordEntries(categoryId, 2);

        int index = 0;
        while (index < array.size() && array.get(index).wordId != firstLessonId) {
            index++;
        }

        if (index == array.size()) {
            return null;
        }

        index += gameIndex;
        index %= array.size();

        return array.get(index);
    }

    /**
     * The same wrap-around search as findCurrentLesson(), but with the node, lesson and offset
     * given as arguments instead of read from fields.
     */
    private WordEntry findLesson(int nodeId, int lessonId, int gameIndex) {
        List<WordEntry> array = gameDatabase.getLessonIndex().getWordEntries(nodeId, 2);

        int stackIndex = 0;
        while (stackIndex < array.size() && array.get(stackIndex).wordId != lessonId) {
            stackIndex++;
        }

        if (stackIndex == array.size()) {
            return null;
        }

        stackIndex += gameIndex;
        stackIndex %= array.size();

        return array.get(stackIndex);
    }


    /**
     * currentGame is replaced before the null check, so a type with no case here, such as the
     * invalid type, leaves currentGame null and then throws.
     */
    private GamePager<? extends GameBase> createGame(GameType gameType, int lessonId, int difficulty) {
        IndexBuilder store = AppGlobal.getInstance().getStore();

        GamePager<?> result = null;

        switch (gameType) {
            case GAMETYPE_VOCABULARY:
                result = new AutoPlayGamePager(lessonId, store);
                break;
            case GAMETYPE_LISTEN_WRITE:
                result = new ListenWritePager(lessonId, store);
                break;
            case GAMETYPE_CHOOSE_WORD:
                result = new ChooseWordPager(lessonId, store);
                break;
            case GAMETYPE_WRITE_WORD:
                result = new WriteWordPager(lessonId, store);
                break;
            case GAMETYPE_FIND_IMAGE:
                result = new FindImagePager(lessonId, store);
                break;
            case GAMETYPE_LISTEN_CHOOSE:
                result = new FourSlotGamePager(lessonId, store);
                break;
            case GAMETYPE_MATCH_WORDS:
                result = new LockedGamePager(lessonId, store);
                break;
        }

        setCurrentGame(result);

        if (result == null) {
            throw new IllegalStateException("No game created");
        }

        result.setDifficulty(difficulty);

        return result;
    }



    /**
     * The data source gets the application context rather than the caller's, and it becomes the
     * one that every lesson lookup reads.
     */
    public GameDataSource createDatabase(Context context, int gameId) {
        IndexBuilder store = AppGlobal.getInstance().getStore();

        GameDataSource result = new GameDataSource(
                context.getApplicationContext(), gameId, store);

        setGameDatabase(result);

        return result;
    }


    public GamePager<?> getCurrentGame() {
        return currentGame;
    }

    private void setCurrentGame(GamePager<?> currentGame) {
        this.currentGame = currentGame;
    }

    /**
     * reset() runs before the reference is dropped; a call with nothing held does nothing.
     */
    public void releaseGame() {
        if (currentGame != null) {
            currentGame.reset();

            currentGame = null;
        }
    }

    public GameDataSource getGameDatabase() {
        return gameDatabase;
    }



    private void setGameDatabase(GameDataSource gameDatabase) {
        this.gameDatabase = gameDatabase;
    }

    /**
     * Closes and forgets the data source; later lesson lookups need a new createDatabase() call
     * first.
     */
    public void releaseDatabase() {
        if (gameDatabase != null) {
            gameDatabase.close();

            gameDatabase = null;
        }
    }



    /**
     * Logged as a pick of the category and the lesson.
     */
    private static void recordProgress(int categoryId, int lessonId, GameType gameType) {
        EventLogger tracker = AppGlobal.getInstance().getEventLogger();

        tracker.logEvent(new EventLogger.Event(categoryId, lessonId, gameType, true, true, true));
    }
}
