/*
 * Holds user settings and counters in a private SharedPreferences file named UserPreferences, each
 * mirrored in a field. Setters write the field and queue the preference write with apply. Most
 * getters read preferences only while the field still holds its starting value, so a cached
 * non-default value is returned without another read. Several prompt checks also consult
 * AppGlobal's data store and stats table, so the global instance must be ready before they are
 * called. Prompt gates compare a count passed in by the caller with the count stored when the
 * prompt was last handled.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
 * Each field's starting value is also the value that sends its getter back to preferences.
 * Example: a false default caches only once true, and a true default caches only once false.
 */
public class UserSettings {
    private final SharedPreferences prefs;
    /**
     * Keyed like the preferences, by base file name plus "MD5". Only setMd5 fills it.
     */
    private final HashMap<String, String> md5Cache;
    private String langCode = null, userId = "";
    private int difficulty = 0;
    private boolean soundEnabled = true, promoShown = false, ratePromptShown = false, promoDone = false;
    private int lastPromoMessage = 0, notificationCount = 0, likeMessageCount = 0, premiumPromptCount = 0;
    private int gameLaunches = 0, userHelpShows = 0;
    private boolean notificationOptout = false, premiumPromptSet = false;
    private boolean userAskedRate = false, hasOpenedAds = false, introVideoSeen = false;
    private boolean unlockedUpdate = false, oaPermDialog = false, trialActive = false;
    private String notificationStats = null;
    private long lastNotificationTime = 0, lastNotificationUpdate = 0;
    private boolean updateAvailable = false, usePhonemes = false, phonemeDialog = true;
    private long adExpiryTime = 0, infoExpiryTime = 0;
    private boolean prevDiff = true, hasSeenIntro = false, plusPromo = true, firstLaunch = true, likePrompt = true;
    private int selectedIndex = -1;
    private boolean levelSyncDone = false, fbLiked = false, pendingSync = false;
    private String sharedPromos = "", levelProgress = "";
    private boolean reversed = false, speechAutoPlay = false, hintsDisabled = false, popupsDisabled = false;
    private boolean promptSeen = false, shuffleUsed = false, spacedEnabled = false, hintValues = true;
    private boolean removeAdsPurchased = false;
    private int speechPracticeCount = 0;

    /**
     * setRatePrompt stores the current count for E_NOT_NOW and -1 for the other two choices. A
     * stored -1 makes shouldShowRate return false from then on.
     */
    public enum RateChoice {
        E_RATED,
        E_NOT_NOW,
        E_NEVER
    }

    /**
     * The user id is loaded or created here, so on a fresh install the first construction writes a
     * new id.
     */
    public UserSettings(Context context) {
        this.prefs = context.getSharedPreferences("UserPreferences", Context.MODE_PRIVATE);
        this.md5Cache = new HashMap();
        this.userId = loadOrCreateUserId();
    }

    /**
     * The cached code wins, then the stored "uLangCode", else null. A stored value is not copied
     * into the field, so each call reads preferences until setLangCode runs.
     */
    public String getLanguageCode() {
        return this.langCode != null ? this.langCode :
                (this.prefs.contains("uLangCode") ? this.prefs.getString("uLangCode", null) : null);
    }

    /**
     * The code is normalised through AppUtils.toLanguageCode before it is stored and cached.
     */
    public void setLangCode(String langCode) {
        langCode = AppUtils.toLanguageCode(langCode);
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("uLangCode", langCode);
        editor.apply();
        this.langCode = langCode;
    }

    /**
     * A field of 0 means not cached. The stored "uDiff" is returned if present, else 1. The read
     * value is not cached.
     */
    public int getDifficulty() {
        return this.difficulty != 0 ? this.difficulty :
                (this.prefs.contains("uDiff") ? this.prefs.getInt("uDiff", 0) : 1);
    }

    public void setDifficulty(int diff) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt("uDiff", diff);
        editor.apply();
        this.difficulty = diff;
    }

    /**
     * Example: difficulty 1 maps to index 0.
     */
    public static int toZeroBased(int difficulty) {
        return difficulty - 1;
    }

    /**
     * Once sound has been turned off in this instance, no read happens. Otherwise the stored flag
     * decides, with true when it is absent.
     */
    public boolean isSoundEnabled() {
        boolean result;
        if (!this.soundEnabled) {
            result = false;
        } else {
            result = !this.prefs.contains("uSound") || this.prefs.getBoolean("uSound", true);
        }
        return result;
    }

    public void setSoundEnabled(boolean enabled) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("uSound", enabled);
        editor.apply();
        this.soundEnabled = enabled;
    }

    /**
     * The cache is checked first, then preferences, and a value found in preferences is not
     * cached. Two paths with the same file name share one entry.
     */
    public String getMd5(String filePath) {
        String key = baseName(filePath) + "MD5";
        String cached = this.md5Cache.get(key);
        return cached != null ? cached :
                (this.prefs.contains(key) ? this.prefs.getString(key, null) : null);
    }

    public void setMd5(String filePath, String md5) {
        String key = baseName(filePath);
        SharedPreferences.Editor editor = this.prefs.edit();
        String fullKey = key + "MD5";
        editor.putString(fullKey, md5);
        this.md5Cache.put(fullKey, md5);
        editor.apply();
    }

    /**
     * Takes the text after the last separator. With "/" as separator, "a/b/c.dat" gives "c.dat". A
     * path with no separator gives index -1 + 1 = 0, so the whole path comes back.
     */
    public static String baseName(String path) {
        int start = path.lastIndexOf(File.separator) + 1;
        return start >= 0 ? path.substring(start, path.length()) : path;
    }

    /**
     * After markLevelSynced this returns false. On the first call, if "lvlp" is absent or "0.0"
     * and the app version differs, the version is stored and cached and the call returns true.
     * Later calls in the same instance also return true because levelProgress is set. In a new
     * instance, "lvlp" already holds the version, so the result is false.
     */
    public boolean isLevelReady() {
        if (this.levelSyncDone) {
            return false;
        } else {
            if (this.levelProgress.length() == 0) {
                String stored = this.prefs.getString("lvlp", "0.0");
                if (stored.equals("0.0")) {
                    String version = AppGlobal.getInstance().getAppVersion();
                    if (!stored.equals(version)) {
                        SharedPreferences.Editor editor = this.prefs.edit();
                        editor.putString("lvlp", version);
                        editor.apply();
                        this.levelProgress = version;
                        return true;
                    }
                }
            } else {
                return true;
            }
            return false;
        }
    }

    /**
     * Kept only in memory, so a new UserSettings instance starts unsynced.
     */
    public void markLevelSynced() {
        this.levelSyncDone = true;
    }

    /**
     * True if either the field or the stored "fbLike" flag is set. A stored false is read again on
     * every call.
     */
    public boolean hasFbLike() {
        return this.fbLiked || this.prefs.getBoolean("fbLike", false);
    }

    /**
     * Starts from the stored count, not the cached field, then writes and caches count + 1.
     * Example: stored 4 becomes 5.
     */
    public void incrementNotificationCount() {
        this.notificationCount = this.prefs.getInt("notificationCount", 0);
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt("notificationCount", ++this.notificationCount);
        editor.apply();
    }

    public void resetNotificationCount() {
        this.notificationCount = 0;
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt("notificationCount", 0);
        editor.apply();
    }

    /**
     * Reads preferences while the cached count is 0 or below, so a reset to 0 leads to a fresh
     * read.
     */
    public int getNotificationCount() {
        if (this.notificationCount <= 0) {
            this.notificationCount = this.prefs.getInt("notificationCount", 0);
        }
        return this.notificationCount;
    }

    public void setNotificationOptout(boolean optout) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("notificationOptout", optout);
        this.notificationOptout = optout;
        editor.apply();
    }

    /**
     * The opt-out holds if either the field or the stored flag is true. A false opt-out therefore
     * never short-circuits the read.
     */
    public boolean isNotificationOptout() {
        return this.notificationOptout || this.prefs.getBoolean("notificationOptout", false);
    }

    public void setNotificationStats(String notificationStats) {
        SharedPreferences.Editor editor = this.prefs.edit();
        this.notificationStats = notificationStats;
        editor.putString("notificationStats", this.notificationStats);
        editor.apply();
    }

    /**
     * Cached after the first read. A missing key gives null, so the read repeats on the next call.
     */
    public String getNotificationStats() {
        if (this.notificationStats == null) {
            this.notificationStats = this.prefs.getString("notificationStats", null);
        }
        return this.notificationStats;
    }

    /**
     * Writes only when no time is stored yet. Otherwise the stored time is kept and cached. After
     * a write the field stays 0, so the next getLastNotificationTime reads the value just stored.
     */
    public void setLastNotificationTime(long time) {
        long existing = getLastNotificationTime();
        if (existing == 0L) {
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putLong("lnt", time);
            editor.apply();
        } else {
            this.lastNotificationTime = existing;
        }
    }

    public long getLastNotificationTime() {
        if (this.lastNotificationTime == 0L) {
            this.lastNotificationTime = this.prefs.getLong("lnt", 0L);
        }
        return this.lastNotificationTime;
    }

    /**
     * Unlike setLastNotificationTime, this always overwrites.
     */
    public void setLastNotificationUpdate(long time) {
        this.lastNotificationUpdate = time;
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putLong("lnu", time);
        editor.apply();
    }

    public long getLastNotificationUpdate() {
        if (this.lastNotificationUpdate == 0L) {
            this.lastNotificationUpdate = this.prefs.getLong("lnu", 0L);
        }
        return this.lastNotificationUpdate;
    }

    public void setPrevDiff(boolean prevDiff) {
        this.prevDiff = prevDiff;
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("prevDiff", prevDiff);
        editor.apply();
    }

    /**
     * Defaults to true. Once false is read or set, it is cached and no further reads happen.
     */
    public boolean isPrevDiff() {
        if (this.prevDiff) {
            this.prevDiff = this.prefs.getBoolean("prevDiff", true);
        }
        return this.prevDiff;
    }

    public void setUpdateAvailable(boolean updateAvailable) {
        this.updateAvailable = updateAvailable;
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("up", this.updateAvailable);
        editor.apply();
    }

    /**
     * Caches only true. A false result is read from "up" again on each call.
     */
    public boolean isUpdateAvailable() {
        if (!this.updateAvailable) {
            this.updateAvailable = this.prefs.getBoolean("up", false);
        }
        return this.updateAvailable;
    }

    /**
     * The key is "ndMsg" plus the id, so id 3 reads "ndMsg3". A missing key gives false.
     */
    public boolean hasNdMessage(int msgId) {
        String key = "ndMsg" + msgId;
        return this.prefs.contains(key) ? this.prefs.getBoolean(key, false) : false;
    }

    /**
     * The choice is stored under "ratePromt". ratePromptShown blocks shouldShowRate for the rest
     * of this instance whatever choice was made.
     */
    public void setRatePrompt(RateChoice choice, int currentCount) {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt("ratePromt",
                choice == RateChoice.E_NOT_NOW ? currentCount : -1);
        editor.apply();
        this.ratePromptShown = true;
    }

    /**
     * A count of 0 or less never shows the prompt. The stored count defaults to 1, so a first
     * prompt needs 1500. Example: "not now" at 2000 shows again from 3499, since 3499 - 2000 + 1 =
     * 1500. A stored -1 never shows.
     */
    public boolean shouldShowRate(int currentCount) {
        if (this.ratePromptShown || currentCount <= 0) {
            return false;
        } else {
            int prompt = this.prefs.getInt("ratePromt", 1);
            return prompt > 0 && currentCount - prompt + 1 >= 1500;
        }
    }

    /**
     * The first prompt needs a count of at least 30 while nothing is stored. Once a count is
     * stored, later prompts need more than 1000 past it: shown at 40 means the next one comes
     * above 1040. After setPremiumPromptShown this instance always returns false.
     */
    public boolean shouldShowPremium(int currentCount) {
        if (this.premiumPromptSet) {
            return false;
        } else {
            if (this.premiumPromptCount <= 0) {
                this.premiumPromptCount = this.prefs.getInt("premiumP", 0);
            }

            return this.premiumPromptCount == 0 && currentCount >= 30 ?
                    true :
                    this.premiumPromptCount > 0 && currentCount - this.premiumPromptCount > 1000;
        }
    }

    /**
     * Also blocks shouldShowPremium for the rest of this instance.
     */
    public void setPremiumPromptShown(int currentCount) {
        this.premiumPromptSet = true;
        this.premiumPromptCount = currentCount;
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt("premiumP", this.premiumPromptCount);
        editor.apply();
    }

    /**
     * Shows at most once per calendar day, because the stored day key must differ from today's.
     * After markPromoShown this instance returns false.
     */
    public boolean shouldShowPromo() {
        return !this.promoDone &&
                this.prefs.getLong("lPromo", 0L) != currentDateKey();
    }

    public void markPromoShown() {
        this.promoDone = true;
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putLong("lPromo", currentDateKey());
        editor.apply();
    }

    // Today's date encoded as yyyymmdd.
    private static long currentDateKey() {
        // The calendar's month field is zero-based, which is why 1 is added to it.
        GregorianCalendar cal = new GregorianCalendar();
        int year = cal.get(1);
        int month = cal.get(2) + 1;
        int day = cal.get(5);
        return (long) (day + (year * 10000 + month * 100));
    }

    /**
     * Returns 0 when the expiry is unset or already past. Otherwise it takes whole hours left,
     * divides by 24 and adds 1. Example: 30 hours gives 2, 5 hours gives 1, 24 hours gives 2.
     */
    public int getAdExpiryDays() {
        if (this.adExpiryTime == 0L) {
            this.adExpiryTime = this.prefs.getLong("aet", 0L);
        }

        if (this.adExpiryTime <= System.currentTimeMillis()) {
            return 0;
        } else {
            GregorianCalendar now = new GregorianCalendar();
            GregorianCalendar expiry = new GregorianCalendar();
            expiry.setTimeInMillis(this.adExpiryTime);
            int hours = (int) ((expiry.getTimeInMillis() - now.getTimeInMillis()) / 3600000L);
            return hours / 24 + 1;
        }
    }

    /**
     * Calls getAdExpiryDays first so the stored expiry is loaded into the field. A past expiry
     * restarts from now, while a future one is extended. Example: 2 days left plus 3 gives about 5
     * days from now.
     */
    public void extendAdExpiry(int days) {
        getAdExpiryDays();
        long now = System.currentTimeMillis();
        if (this.adExpiryTime < now) {
            this.adExpiryTime = now;
        }

        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(this.adExpiryTime);
        cal.add(Calendar.HOUR, days * 24);
        this.adExpiryTime = cal.getTimeInMillis();
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putLong("aet", this.adExpiryTime);
        editor.apply();
    }

    /**
     * Defaults to true. Once false it is cached and preferences are not read again.
     */
    public boolean isPlusPromo() {
        if (this.plusPromo) {
            this.plusPromo = this.prefs.getBoolean("plusp", true);
        }
        return this.plusPromo;
    }

    public void disablePlusPromo() {
        this.plusPromo = false;
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("plusp", this.plusPromo);
        editor.apply();
    }

    /**
     * A negative count stored here makes shouldShowPromoMessage return false for good.
     */
    public void setLastPromoMessage(int count) {
        this.lastPromoMessage = count;
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt("pom", this.lastPromoMessage);
        editor.apply();
    }

    public boolean shouldShowPromoMessage(int currentCount) {
        // Only while the plus promo is enabled and the stats table's level is at most 2.
        if (isPlusPromo() && AppGlobal.getInstance().getStatsTable().computeLevel() <= 2) {
            // When the stored value is also 0, the field stays 0 and is read again on the next
            // call.
            if (this.lastPromoMessage == 0) {
                this.lastPromoMessage = this.prefs.getInt("pom", 0);
            }

            if (this.lastPromoMessage < 0) {
                return false;
            } else {
                // With no message shown yet the count must reach 50. After one was shown at count
                // 300, the next needs more than 1300.
                return this.lastPromoMessage == 0 ?
                        currentCount >= 50 :
                        currentCount - this.lastPromoMessage > 1000;
            }
        } else {
            return false;
        }
    }

    public boolean shouldShowLike(int currentCount) {
        // shouldShowLikePrompt already requires a level below 2, so in practice the level is 1
        // here.
        if (!this.hasFbLike() && this.shouldShowLikePrompt() &&
                AppGlobal.getInstance().getStatsTable().computeLevel() <= 1) {
            if (this.likeMessageCount == 0) {
                this.likeMessageCount = this.prefs.getInt("likeMsg", 0);
            }

            if (this.likeMessageCount < 0) {
                return false;
            } else {
                // With nothing stored the count must reach 30. After one at 30, the next needs
                // more than 230. A stored negative value blocks the prompt.
                return this.likeMessageCount == 0 ?
                        currentCount >= 30 :
                        currentCount - this.likeMessageCount > 200;
            }
        } else {
            return false;
        }
    }

    public void setLikeMessageCount(int count) {
        this.likeMessageCount = count;
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt("likeMsg", this.likeMessageCount);
        editor.apply();
    }

    public boolean isLegacyDisabled() {
        return false;
    }

    public void setUsePhonemes(boolean usePhonemes) {
        this.usePhonemes = usePhonemes;
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("usePhonemes", this.usePhonemes);
        editor.apply();
    }

    /**
     * Caches only true. A stored false is read again on each call.
     */
    public boolean isUsePhonemes() {
        if (!this.usePhonemes) {
            this.usePhonemes = this.prefs.getBoolean("usePhonemes", false);
        }
        return this.usePhonemes;
    }

    public void setPhonemeDialog(boolean phonemeDialog) {
        this.phonemeDialog = phonemeDialog;
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("dlgPhoneme", this.phonemeDialog);
        editor.apply();
    }

    /**
     * True until the phoneme question has been answered or cancelled once.
     */
    public boolean isPhonemeDialog() {
        // A false value is cached, while true triggers a fresh read of "dlgPhoneme".
        if (this.phonemeDialog) {
            this.phonemeDialog = this.prefs.getBoolean("dlgPhoneme", true);
        }
        return this.phonemeDialog;
    }

    /**
     * Runs once, from the constructor. A new id is 16 letters from AppUtils.randomLetters and is
     * stored so later instances reuse it.
     */
    private String loadOrCreateUserId() {
        String id = this.prefs.getString("uid", "");
        if (id.isEmpty()) {
            id = AppUtils.randomLetters(16);
            SharedPreferences.Editor editor = this.prefs.edit();
            editor.putString("uid", id);
            editor.apply();
        }
        return id;
    }

    /**
     * The intro counts as seen if either the field or the stored "hsi" flag is set.
     */
    public boolean hasSeenIntroFlag() {
        return this.hasSeenIntro || this.prefs.getBoolean("hsi", false);
    }

    public void setHasSeenIntro(boolean hasSeenIntro) {
        this.hasSeenIntro = hasSeenIntro;
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("hsi", this.hasSeenIntro);
        editor.apply();
    }

    /**
     * An empty string is stored as "[]", the same default getSharedPromos uses.
     */
    public void setSharedPromos(String sharedPromos) {
        this.sharedPromos = sharedPromos;
        if (this.sharedPromos.isEmpty()) {
            this.sharedPromos = "[]";
        }
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putString("sprom", this.sharedPromos);
        editor.apply();
    }

    /**
     * The field starts empty, so the first call reads "sprom" with a default of "[]". Any
     * non-empty value is cached from then on.
     */
    public String getSharedPromos() {
        if (this.sharedPromos.isEmpty()) {
            this.sharedPromos = this.prefs.getString("sprom", "[]");
        }
        return this.sharedPromos;
    }

    /**
     * True until clearFirstLaunch stores false. After that, false is cached.
     */
    public boolean isFirstLaunch() {
        if (this.firstLaunch) {
            this.firstLaunch = this.prefs.getBoolean("flp", true);
        }
        return this.firstLaunch;
    }

    public void clearFirstLaunch() {
        this.firstLaunch = false;
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("flp", this.firstLaunch);
        editor.apply();
    }

    public void setUnlockedUpdate(boolean unlockedUpdate) {
        this.unlockedUpdate = unlockedUpdate;
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("ulu", this.unlockedUpdate);
        editor.apply();
    }

    public boolean isUnlockedUpdate() {
        if (!this.unlockedUpdate) {
            this.unlockedUpdate = this.prefs.getBoolean("ulu", false);
        }
        return this.unlockedUpdate;
    }

    public void setUserAskedRate(boolean userAskedRate) {
        this.userAskedRate = userAskedRate;
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("uar", this.userAskedRate);
        editor.apply();
    }

    public boolean isUserAskedRate() {
        if (!this.userAskedRate) {
            this.userAskedRate = this.prefs.getBoolean("uar", false);
        }
        return this.userAskedRate;
    }

    public void setHasOpenedAds(boolean hasOpenedAds) {
        this.hasOpenedAds = hasOpenedAds;
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("hoa", this.hasOpenedAds);
        editor.apply();
    }

    public boolean isHasOpenedAds() {
        if (!this.hasOpenedAds) {
            this.hasOpenedAds = this.prefs.getBoolean("hoa", false);
        }
        return this.hasOpenedAds;
    }

    public void setIntroVideoSeen(boolean introVideoSeen) {
        this.introVideoSeen = introVideoSeen;
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("ivid", this.introVideoSeen);
        editor.apply();
    }

    public boolean isIntroVideoSeen() {
        if (!this.introVideoSeen) {
            this.introVideoSeen = this.prefs.getBoolean("ivid", false);
        }
        return this.introVideoSeen;
    }

    /**
     * Loads the stored count first when the cache is 0, so counting resumes from preferences.
     * Example: stored 7 becomes 8.
     */
    public void incrementGameLaunches() {
        if (this.gameLaunches == 0) {
            this.getGameLaunches();
        }

        ++this.gameLaunches;
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt("game_launches", this.gameLaunches);
        editor.apply();
    }

    public int getGameLaunches() {
        if (this.gameLaunches == 0) {
            this.gameLaunches = this.prefs.getInt("game_launches", 0);
        }
        return this.gameLaunches;
    }

    public void setOaPermDialog(boolean oaPermDialog) {
        this.oaPermDialog = oaPermDialog;
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("oa_perm_dialog", this.oaPermDialog);
        editor.apply();
    }

    public boolean isOaPermDialog() {
        if (!this.oaPermDialog) {
            this.oaPermDialog = this.prefs.getBoolean("oa_perm_dialog", false);
        }
        return this.oaPermDialog;
    }

    /**
     * Follows the same load-then-increment order as incrementGameLaunches under the key "ushs".
     */
    public void incrementUserHelpShows() {
        if (this.userHelpShows == 0) {
            this.getUserHelpShows();
        }

        ++this.userHelpShows;
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putInt("ushs", this.userHelpShows);
        editor.apply();
    }

    public int getUserHelpShows() {
        if (this.userHelpShows == 0) {
            this.userHelpShows = this.prefs.getInt("ushs", 0);
        }
        return this.userHelpShows;
    }

    /**
     * Works like getAdExpiryDays but on the "iet" expiry. Example: 47 hours left gives 47 / 24 + 1
     * = 2.
     */
    public int getInfoExpiryDays() {
        if (this.infoExpiryTime == 0L) {
            this.infoExpiryTime = this.prefs.getLong("iet", 0L);
        }

        if (this.infoExpiryTime <= System.currentTimeMillis()) {
            return 0;
        } else {
            GregorianCalendar now = new GregorianCalendar();
            GregorianCalendar expiry = new GregorianCalendar();
            expiry.setTimeInMillis(this.infoExpiryTime);
            int hours = (int) ((expiry.getTimeInMillis() - now.getTimeInMillis()) / 3600000L);
            return hours / 24 + 1;
        }
    }

    /**
     * Works like extendAdExpiry: a past expiry restarts from now, a future one is extended by days
     * × 24 hours.
     */
    public void extendInfoExpiry(int days) {
        getInfoExpiryDays();
        long now = System.currentTimeMillis();
        if (this.infoExpiryTime < now) {
            this.infoExpiryTime = now;
        }

        GregorianCalendar cal = new GregorianCalendar();
        cal.setTimeInMillis(this.infoExpiryTime);
        cal.add(Calendar.HOUR, days * 24);
        this.infoExpiryTime = cal.getTimeInMillis();
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putLong("iet", this.infoExpiryTime);
        editor.apply();
    }

    public boolean shouldShowLikePrompt() {
        if (this.likePrompt) {
            this.likePrompt = this.prefs.getBoolean("likep", true);
        }

        // Requires the flag, no like yet, no available or unlocked update, and a stats table level
        // below 2.
        return this.likePrompt &&
                !this.hasFbLike() &&
                !AppGlobal.getInstance().getDataStore().isUpdateAvailable() &&
                !AppGlobal.getInstance().getDataStore().isUnlockedUpdate() &&
                AppGlobal.getInstance().getStatsTable().computeLevel() < 2;
    }

    public void disableLikePrompt() {
        this.likePrompt = false;
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("likep", this.likePrompt);
        editor.apply();
    }

    /**
     * Reports only the stored "likep" flag, without the like, update and level checks that
     * shouldShowLikePrompt adds.
     */
    public boolean isLikePromptPending() {
        if (this.likePrompt) {
            this.likePrompt = this.prefs.getBoolean("likep", true);
        }
        return this.likePrompt;
    }

    /**
     * Once true it is returned without a read, and there is no way to clear it here.
     */
    public boolean isTrialActive() {
        if (this.trialActive) {
            return true;
        } else {
            this.trialActive = this.prefs.getBoolean("trial", false);
            return this.trialActive;
        }
    }

    public void startTrial() {
        this.trialActive = true;
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("trial", this.trialActive);
        editor.apply();
    }

    /**
     * Reads preferences on every call and keeps no cached field.
     */
    public boolean isLevelUpDialogShown() {
        return this.prefs.getBoolean("level_up_dialog_show", false);
    }

    public void markLevelUpDialogShown() {
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("level_up_dialog_show", true);
        editor.apply();
    }

    /**
     * Drops the cached language code, so the next getLanguageCode reads the newly stored one.
     */
    public void onLanguageChanged() {
        this.langCode = null;
    }

    public boolean isReversed() {
        if (!this.reversed) {
            this.reversed = this.prefs.getBoolean("rev", false);
        }
        return this.reversed;
    }

    public void setRemoveAdsPurchased(boolean removeAdsPurchased) {
        this.removeAdsPurchased = removeAdsPurchased;
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("rap", this.removeAdsPurchased);
        editor.apply();
    }

    /**
     * Caches only true. A stored false is read from "rap" again on each call.
     */
    public boolean isAdFree() {
        if (!this.removeAdsPurchased) {
            this.removeAdsPurchased = this.prefs.getBoolean("rap", false);
        }
        return this.removeAdsPurchased;
    }

    /**
     * The word id the level lists start on; -1 (nothing stored) selects none.
     */
    public int getSelectedIndex() {
        // Any negative cached value triggers a read. A missing key gives -1 again.
        if (this.selectedIndex < 0) {
            this.selectedIndex = this.prefs.getInt("sidx", -1);
        }
        return this.selectedIndex;
    }

    public boolean isHintsDisabled() {
        if (!this.hintsDisabled) {
            this.hintsDisabled = this.prefs.getBoolean("hintsOff", false);
        }
        return this.hintsDisabled;
    }

    public boolean isPopupsDisabled() {
        if (!this.popupsDisabled) {
            this.popupsDisabled = this.prefs.getBoolean("popupsOff", false);
        }
        return this.popupsDisabled;
    }

    public void setSpeechAutoPlay(boolean speechAutoPlay) {
        this.speechAutoPlay = speechAutoPlay;
        SharedPreferences.Editor editor = this.prefs.edit();
        editor.putBoolean("sap", this.speechAutoPlay);
        editor.apply();
    }

    public boolean isSpeechAutoPlay() {
        if (!this.speechAutoPlay) {
            this.speechAutoPlay = this.prefs.getBoolean("sap", false);
        }
        return this.speechAutoPlay;
    }

    /**
     * A cached 0 triggers a read of "spc" on each call.
     */
    public int getSpeechPracticeCount() {
        if (this.speechPracticeCount == 0) {
            this.speechPracticeCount = this.prefs.getInt("spc", 0);
        }
        return this.speechPracticeCount;
    }

    /**
     * True once the third level is unlocked (see StatsTable.computeLevel).
     */
    public boolean hasRandomAchievement() {
        return AppGlobal.getInstance().getStatsTable().computeLevel() >= 3;
    }

    /**
     * Tier-2 results still needed for the 500 that unlock the third level.
     */
    public int getRandomAchievementRemaining() {
        // The result goes negative once the count passes 500. Example: a count of 520 gives -20.
        return 500 - AppGlobal.getInstance().getStatsTable().getCount(2);
    }

    /**
     * Defaults to true. Once false it is cached and preferences are not read again.
     */
    public boolean usesHintValues() {
        if (this.hintValues) {
            this.hintValues = this.prefs.getBoolean("uhv", true);
        }
        return this.hintValues;
    }

    public boolean isSpacedEnabled() {
        if (!this.spacedEnabled) {
            this.spacedEnabled = this.prefs.getBoolean("spaced", false);
        }
        return this.spacedEnabled;
    }

    public boolean isPromptSeen() {
        if (!this.promptSeen) {
            this.promptSeen = this.prefs.getBoolean("psn", false);
        }
        return this.promptSeen;
    }

    public boolean isShuffleUsed() {
        if (!this.shuffleUsed) {
            this.shuffleUsed = this.prefs.getBoolean("shu", false);
        }
        return this.shuffleUsed;
    }
}
