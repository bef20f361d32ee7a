/*
 * Wraps one private SharedPreferences file so the rest of the app reads and writes its options
 * through typed getter and setter pairs instead of raw keys. Every setter funnels into one of four
 * overloaded saveValue helpers, which open an editor, put a single value and apply it. Most
 * getters read the same key with a hard-coded default that holds until something is written. Mail
 * sender data is written as a group through saveSettings, which then marks mail as configured.
 * Category, program and event ids go through getLongMigrateFromInt, which turns a key still
 * holding an int into a long on first read, and clear wipes every key at once.
 */
package de.ixralio.checkin.programcheckin.util;

import android.content.Context;
import android.content.SharedPreferences;

public class Settings {
    /**
     * Name of the preferences file; changing it would leave every value saved so far in the old
     * file, so all getters would fall back to their defaults.
     */
    private static final String PREFS = "jcheck";

    /**
     * Shared handle read by every getter and written through saveValue; Android caches it in
     * memory, so an applied value is visible to later reads at once.
     */
    private final SharedPreferences settings;
    /**
     * Kept only for isDebug, which passes it on to Debug.isDebugBuild.
     */
    private final Context context;

    //General
    private final String KEY_VIBRATE = "vibrate";
    private final String KEY_BEEP = "beep";
    private final String KEY_SOUND = "sound";
    private final String KEY_KEEPON = "keepon";
    private final String KEY_TOAST = "toast";
    private final String KEY_REVERSE = "reverse";
    private final String KEY_REVERSE_ISO14443 = "reverse_iso14443";
    private final String KEY_REVERSE_ISO15693 = "reverse_iso15693";
    private final String KEY_EXTERNAL_SCANNER = "externalScanner";
    private final String KEY_SCANVIEW_FLASH = "scanviewFlash";
    private final String KEY_SCANVIEW_FLASH_ALWAYS_ON = "scanviewFlashAlwaysOn";
    private final String KEY_OPEN_BARCODESCANNER = "openBarcodescanner";
    private final String KEY_FRONTPAGE = "frontpage";

    // Person list view settings
    private final String KEY_SHOW_TITLE_HONOR = "showTitleHonor";
    private final String KEY_SHOW_EXTRA_1 = "showExtra1";
    private final String KEY_SHOW_EXTRA_2 = "showExtra2";
    private final String KEY_SHOW_EXTRA_3 = "showExtra3";
    private final String KEY_SHOW_EXTRA_4 = "showExtra4";
    private final String KEY_SHOW_EXTRA_5 = "showExtra5";

    /**
     * The stored key is "hideProgram" although the getter and setter call it compact mode; the
     * string must stay as it is for values saved earlier to be read back.
     */
    private final String KEY_COMPACT_MODE = "hideProgram";
    private final String KEY_TAP_PROGRAM_TO_CHANGE = "tapProgramToChange";

    // Add new person settings
    private final String KEY_SEARCH_COMPANY = "searchCompany";

    // change program settings
    private final String KEY_CHECKIN_ON_SCAN = "checkinOnScan";
    private final String KEY_NO_DOUBLECHECKIN = "noDoubleCheckin";

    private final String KEY_RETRY_LOAD_PROGRAM = "retryLoadProgram";

    private final String KEY_CHECKOUT = "checkout";
    // offline mode
    private final String KEY_LIVE_MODE = "liveMode";
    private final String KEY_SAVE_UNKNOWN_PERSONS = "saveUnknownPersons";
    /**
     * The only key kept as an int, so it must be written with the int overload of saveValue and
     * read with getInt.
     */
    private final String KEY_SCAN_MODE = "scanMode";

    private final String KEY_NO_PROGRAM_WARNING = "noProgramWarning";
    private final String KEY_DONT_SHOW_CODE_WHEN_NOT_FOUND = "dontShowCodeWhenNotFound";

    private final String KEY_SHOW_BOTTOM_NAVIGATION = "showBottomNavigation";

    private final String KEY_ALLOW_ADD_GUEST_TO_PROGRAM = "allowAddGuestToProgram";

    private final String KEY_ENABLE_PIN = "enablePin";

    // advanced settings
    private final String KEY_URL = "url";
    private final String KEY_SHOW_SCANNER_STATUS = "showScannerStatus";

    private final String KEY_DEBUG = "debug";
    private final String KEY_DISABLE_PINCODE_IN_DEBUGMODE = "disable_pincode_in_debugmode";
    private final String KEY_SHOW_KEYBOARD_IN_BOTTOMBAR = "showKeyboardInBottombar";


    // senderdata
    private final String KEY_EMAIL = "email";
    private final String KEY_EMAIL_CC = "emailCC";
    private final String KEY_SERVER = "server";
    private final String KEY_PORT = "port";
    private final String KEY_STARTTLS = "starttls";
    private final String KEY_SSLTLS = "ssltls";
    private final String KEY_USERNAME = "username";
    private final String KEY_PASSWORD = "password";
    private final String KEY_MAIL_CONFIGURED = "mailConfigured";

    // event specific settings
    private final String KEY_CATEGORY = "category";
    private final String KEY_PROGRAM = "program";
    private final String KEY_EVENT_ID = "event_id";
    private final String KEY_CACHED = "cached";
    private final String KEY_EVENT_TITLE = "event_title";
    private final String KEY_TIMEZONE = "timezone";

    // other
    private final String KEY_CONFIGURED = "configured";

    /**
     * The file is private, readable only by this app.
     */
    public Settings(Context context){
        this.context = context;
        settings = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    // setters/getters for preferences
    public void setVibrate(boolean value){
        saveValue(KEY_VIBRATE, value);
    }

    /**
     * Getters return the default given here whenever the key has never been written or was removed
     * by clear; vibration therefore starts on.
     */
    public boolean getVibrate(){
        return settings.getBoolean(KEY_VIBRATE, true);
    }

    public void setBeep(boolean value){
        saveValue(KEY_BEEP, value);
    }

    public boolean getBeep(){
        return settings.getBoolean(KEY_BEEP, true);
    }

    public void setSound(boolean value){
        saveValue(KEY_SOUND, value);
    }

    public boolean getSound(){
        return settings.getBoolean(KEY_SOUND, false);
    }

    public boolean getKeepOn() {
        return settings.getBoolean(KEY_KEEPON, false);
    }

    public void setKeepOn(boolean value) {
        saveValue(KEY_KEEPON, value);
    }

    public boolean getToast() {
        return settings.getBoolean(KEY_TOAST, false);
    }

    public void setToast(boolean value) {
        saveValue(KEY_TOAST, value);
    }

    /**
     * The general reverse flag defaults to true, while the ISO 14443 and ISO 15693 variants below
     * default to false.
     */
    public boolean getReverse(){
        return settings.getBoolean(KEY_REVERSE, true);
    }

    public void setReverse(boolean value){
        saveValue(KEY_REVERSE, value);
    }

    public boolean getReverseIso14443(){
        return settings.getBoolean(KEY_REVERSE_ISO14443, false);
    }

    public void setReverseIso14443(boolean value){
        saveValue(KEY_REVERSE_ISO14443, value);
    }

    public boolean getReverseIso15693(){
        return settings.getBoolean(KEY_REVERSE_ISO15693, false);
    }

    public void setReverseIso15693(boolean value){
        saveValue(KEY_REVERSE_ISO15693, value);
    }

    public void setExternalScanner(boolean value) {
        saveValue(KEY_EXTERNAL_SCANNER, value);
    }

    public boolean getExternalScanner(){
        return settings.getBoolean(KEY_EXTERNAL_SCANNER, false);
    }

    public void setScanviewFlash(boolean value){
        saveValue(KEY_SCANVIEW_FLASH, value);
    }

    public boolean getScanviewFlash(){
        return settings.getBoolean(KEY_SCANVIEW_FLASH, true);
    }

    public void setScanviewFlashAlwaysOn(boolean value) {
        saveValue(KEY_SCANVIEW_FLASH_ALWAYS_ON, value);
    }

    public boolean getScanviewFlashAlwaysOn(){
        return settings.getBoolean(KEY_SCANVIEW_FLASH_ALWAYS_ON, false);
    }

    public void setOpenBarcodescanner(boolean value){
        saveValue(KEY_OPEN_BARCODESCANNER, value);
    }

    public boolean getOpenBarcodescanner(){
        return settings.getBoolean(KEY_OPEN_BARCODESCANNER, true);
    }

    public boolean getFrontpage(){
        return settings.getBoolean(KEY_FRONTPAGE, true);
    }

    public void setFrontpage(boolean value){
        saveValue(KEY_FRONTPAGE, value);
    }

    public void setSearchCompany(boolean value){
        saveValue(KEY_SEARCH_COMPANY, value);
    }

    public boolean getSearchCompany(){
        return settings.getBoolean(KEY_SEARCH_COMPANY, false);
    }

    public void setCheckinOnScan(boolean value) {
        saveValue(KEY_CHECKIN_ON_SCAN, value);
    }

    public boolean getCheckinOnScan(){
        return settings.getBoolean(KEY_CHECKIN_ON_SCAN, true);
    }

    public void setNoDoubleCheckin(boolean value) {
        saveValue(KEY_NO_DOUBLECHECKIN, value);
    }

    public boolean getNoDoubleCheckin(){
        return settings.getBoolean(KEY_NO_DOUBLECHECKIN, false);
    }

    public void setRetryLoadProgram(boolean value) {
        saveValue(KEY_RETRY_LOAD_PROGRAM, value);
    }

    public boolean getRetryLoadProgram() {
        return settings.getBoolean(KEY_RETRY_LOAD_PROGRAM, false);
    }

    public void setCheckout(boolean value){
        saveValue(KEY_CHECKOUT, value);
    }

    public boolean getCheckout(){
        return settings.getBoolean(KEY_CHECKOUT, false);
    }

    public void setLiveMode(boolean value){
        saveValue(KEY_LIVE_MODE, value);
    }

    public boolean getLiveMode(){
        return settings.getBoolean(KEY_LIVE_MODE, true);
    }

    /**
     * Reads the key stored as "saveUnknownPersons"; getter and setter use a different name but
     * point at the same value, which defaults to true.
     */
    public boolean getScanUnknownPersons(){
        return settings.getBoolean(KEY_SAVE_UNKNOWN_PERSONS, true);
    }

    public void setScanUnknownPersons(boolean value){
        saveValue(KEY_SAVE_UNKNOWN_PERSONS, value);
    }

    public void setNoProgramWarning(boolean value){
        saveValue(KEY_NO_PROGRAM_WARNING, value);
    }

    public boolean getNoProgramWarning(){
        return settings.getBoolean(KEY_NO_PROGRAM_WARNING, true);
    }

    public void setDontShowCodeWhenNotFound(boolean value){
        saveValue(KEY_DONT_SHOW_CODE_WHEN_NOT_FOUND, value);
    }

    public boolean getDontShowCodeWhenNotFound(){
        return settings.getBoolean(KEY_DONT_SHOW_CODE_WHEN_NOT_FOUND, false);
    }

    public void setShowBottomNavigation(boolean value){
        saveValue(KEY_SHOW_BOTTOM_NAVIGATION, value);
    }

    public boolean getShowBottomNavigation(){
        return settings.getBoolean(KEY_SHOW_BOTTOM_NAVIGATION, true);
    }
    
    public void setAllowAddGuestToProgram(boolean value){
        saveValue(KEY_ALLOW_ADD_GUEST_TO_PROGRAM, value);
    }

    public boolean getAllowAddGuestToProgram(){
        return settings.getBoolean(KEY_ALLOW_ADD_GUEST_TO_PROGRAM, false);
    }

    public void setEnablePinCode(boolean value){
        saveValue(KEY_ENABLE_PIN, value);
    }

    public boolean getEnablePinCode(){
        return settings.getBoolean(KEY_ENABLE_PIN, false);
    }

    public void setShowTitleHonor(boolean value) {
        saveValue(KEY_SHOW_TITLE_HONOR, value);
    }

    public boolean getShowTitleHonor(){
        return settings.getBoolean(KEY_SHOW_TITLE_HONOR, false);
    }

    public void setCompactMode(boolean value) {
        saveValue(KEY_COMPACT_MODE, value);
    }

    public boolean getCompactMode(){
        return settings.getBoolean(KEY_COMPACT_MODE, false);
    }

    public void setTapProgramToChange(boolean value){
        saveValue(KEY_TAP_PROGRAM_TO_CHANGE, value);
    }

    public boolean getTapProgramToChange(){
        return settings.getBoolean(KEY_TAP_PROGRAM_TO_CHANGE, false);
    }

    public void setShowExtra1(boolean value){
        saveValue(KEY_SHOW_EXTRA_1, value);
    }

    public boolean getShowExtra1(){
        return settings.getBoolean(KEY_SHOW_EXTRA_1, false);
    }

    public void setShowExtra2(boolean value){
        saveValue(KEY_SHOW_EXTRA_2, value);
    }

    public boolean getShowExtra2(){
        return settings.getBoolean(KEY_SHOW_EXTRA_2, false);
    }

    public void setShowExtra3(boolean value){
        saveValue(KEY_SHOW_EXTRA_3, value);
    }

    public boolean getShowExtra3(){
        return settings.getBoolean(KEY_SHOW_EXTRA_3, false);
    }

    public void setShowExtra4(boolean value) {
        saveValue(KEY_SHOW_EXTRA_4, value);
    }

    public boolean getShowExtra4() {
        return settings.getBoolean(KEY_SHOW_EXTRA_4, false);
    }

    public void setShowExtra5(boolean value) {
        saveValue(KEY_SHOW_EXTRA_5, value);
    }

    public boolean getShowExtra5(){
        return settings.getBoolean(KEY_SHOW_EXTRA_5, false);
    }

    public void setShowScannerStatus(boolean value) {
        saveValue(KEY_SHOW_SCANNER_STATUS, value);
    }

    public boolean getShowScannerStatus(){
        return settings.getBoolean(KEY_SHOW_SCANNER_STATUS, true);
    }

    public void setUrl(String url) {
        // Makes the stored base URL end in a slash so callers can append paths directly:
        // "base/api" becomes "base/api/", while "base/api/" is kept. Null and empty strings skip
        // the check and are stored unchanged.
        if (url != null && !url.isEmpty() && !url.endsWith("/")) {
            url += "/";
        }
        saveValue(KEY_URL, url);
    }

    public String getUrl(){
        // Falls back to a built-in base URL that already ends in a slash; storing null through
        // setUrl removes the key, so this default comes back.
        return settings.getString(KEY_URL, "https://api.scanpoint.example");
    }

    public boolean getShowKeyboardInBottombar(){
        return settings.getBoolean(KEY_SHOW_KEYBOARD_IN_BOTTOMBAR, false);
    }

    public void setShowKeyboardInBottombar(boolean value){
        saveValue(KEY_SHOW_KEYBOARD_IN_BOTTOMBAR, value);
    }


    /**
     * Writes all eight sender fields, each with its own apply, and then sets the configured flag
     * to true whether or not any field is null or empty. The individual setters are private, so
     * this is the only way to change them.
     */
    public void saveSettings(String email, String emailCc, String server, String port,
                             boolean startTls, boolean sslTls, String username, String password) {
        setEmail(email);
        setEmailCC(emailCc);
        setServer(server);
        setPort(port);
        setStartTls(startTls);
        setSslTls(sslTls);
        setUsername(username);
        setPassword(password);

        setMailConfigured(true);
    }

    public void setMailConfigured(boolean value){
        saveValue(KEY_MAIL_CONFIGURED, value);
    }

    /**
     * True only after saveSettings or an explicit setMailConfigured(true), and false again after
     * clear.
     */
    public boolean isMailConfigured() {
        return settings.getBoolean(KEY_MAIL_CONFIGURED, false);
    }

    private void setEmail(String email){
        saveValue(KEY_EMAIL, email);
    }

    public String getEmail(){
        // Null until saveSettings has stored an address; the other text sender fields behave the
        // same way except the port.
        return settings.getString(KEY_EMAIL, null);
    }

    private void setEmailCC(String emailCC){
        saveValue(KEY_EMAIL_CC, emailCC);
    }

    public String getEmailCC(){
        return settings.getString(KEY_EMAIL_CC, null);
    }

    private void setServer(String server){
        saveValue(KEY_SERVER, server);
    }

    public String getServer(){
        return settings.getString(KEY_SERVER, null);
    }

    private void setPort(String port){
        saveValue(KEY_PORT, port);
    }

    /**
     * The port is kept as text and "587" is returned until saveSettings stores one.
     */
    public String getPort(){
        return settings.getString(KEY_PORT, "587");
    }

    private void setStartTls(boolean startTls){
        saveValue(KEY_STARTTLS, startTls);
    }

    /**
     * StartTLS defaults on and SSL/TLS off; both are written only together through saveSettings.
     */
    public boolean getStartTls(){
        return settings.getBoolean(KEY_STARTTLS, true);
    }

    private void setSslTls(boolean sslTls){
        saveValue(KEY_SSLTLS, sslTls);
    }

    public boolean getSslTls(){
        return settings.getBoolean(KEY_SSLTLS, false);
    }

    private void setUsername(String username){
        saveValue(KEY_USERNAME, username);
    }

    public String getUsername(){
        return settings.getString(KEY_USERNAME, null);
    }

    private void setPassword(String password){
        saveValue(KEY_PASSWORD, password);
    }

    public String getPassword(){
        return settings.getString(KEY_PASSWORD, null);
    }

    public void setCategory(long category_id){
        saveValue(KEY_CATEGORY, category_id);
    }

    public long getCategory(){
        // Returns 0 when no category has been stored, because the helper uses 0 as its default.
        return getLongMigrateFromInt(KEY_CATEGORY);
    }

    public void setProgram(long program_id){
        saveValue(KEY_PROGRAM, program_id);
        // When program_id is 0, the long just written is replaced by an int 0. The next getProgram
        // then takes the ClassCastException branch of getLongMigrateFromInt, stores a long 0 and
        // returns 0.
        if(program_id == 0) {
            saveValue(KEY_PROGRAM, 0);
        }
    }

    public long getProgram(){
        return getLongMigrateFromInt(KEY_PROGRAM);
    }

    public void setEventId(long event_id){
        saveValue(KEY_EVENT_ID, event_id);
    }

    public long getEventId(){
        return getLongMigrateFromInt(KEY_EVENT_ID);
    }

    public void setEventTitle(String title){
        saveValue(KEY_EVENT_TITLE, title);
    }

    /**
     * Null when no event has been stored; the timezone getter below behaves the same way.
     */
    public String getEventTitle(){ return settings.getString(KEY_EVENT_TITLE, null); }

    public void setTimezone(String timezone){
        saveValue(KEY_TIMEZONE, timezone);
    }

    public String getTimezone() { return settings.getString(KEY_TIMEZONE, null); }

    public boolean getCached(){
        return settings.getBoolean(KEY_CACHED, false);
    }

    public void setCached(boolean value){
        // Defaults to false, so cached stays off until it is set explicitly.
        saveValue(KEY_CACHED, value);
    }
    
    public boolean getDebug(){
        return settings.getBoolean(KEY_DEBUG, false);
    }

    public void setDebug(boolean value){
        saveValue(KEY_DEBUG, value);
    }

    public boolean isDebug() {
        // True if the stored debug switch is set or Debug.isDebugBuild returns true for this
        // context; getDebug alone reflects only the stored switch.
        return getDebug() || Debug.isDebugBuild(context);
    }

    public boolean getDisablePincodeInDebugMode(){
        // Defaults to true, so the PIN is skipped in debug mode unless this is switched off.
        return settings.getBoolean(KEY_DISABLE_PINCODE_IN_DEBUGMODE, true);
    }

    public void setDisablePincodeInDebugMode(boolean value){
        saveValue(KEY_DISABLE_PINCODE_IN_DEBUGMODE, value);
    }

    public void setConfigured(boolean configured){
        saveValue(KEY_CONFIGURED, configured);
    }

    /**
     * False until setConfigured(true) is called, and false again after clear.
     */
    public boolean isConfigured(){
        return settings.getBoolean(KEY_CONFIGURED, false);
    }

    public void setScanMode(int scanMode){
        saveValue(KEY_SCAN_MODE, scanMode);
    }

    public int getScanMode(){
        // Defaults to 100 when no scan mode has been stored.
        return settings.getInt(KEY_SCAN_MODE, 100);
    }

    public void clear() {
        SharedPreferences.Editor editor = settings.edit();
        // Removes every key in the file, including mail credentials, event ids and the configured
        // flag, so all getters return their defaults afterwards; apply writes in the background.
        editor.clear();
        editor.apply();
    }


    /**
     * Each overload opens its own editor and applies a single key. Apply updates memory at once
     * and writes to disk asynchronously, and any exception is caught and dropped, so the caller
     * gets no signal if the put fails.
     */
    private void saveValue(String key, boolean value){
        try{
            SharedPreferences.Editor editor = settings.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
        catch(Exception ignored){}
    }

    /**
     * Passing null removes the key instead of storing a string, so the matching getter returns its
     * default afterwards.
     */
    private void saveValue(String key, String value){
        try{
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(key, value);
            editor.apply();
        }
        catch(Exception ignored){}
    }

    /**
     * Used by setScanMode and for the literal 0 in setProgram, since an int argument picks this
     * overload over the long one.
     */
    private void saveValue(String key, int value){
        try{
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(key, value);
            editor.apply();
        }
        catch(Exception ignored){}
    }

    /**
     * Used for the category, program and event ids, and by getLongMigrateFromInt to rewrite an int
     * it has read as a long.
     */
    private void saveValue(String key, long value){
        try{
            SharedPreferences.Editor editor = settings.edit();
            editor.putLong(key, value);
            editor.apply();
        }
        catch(Exception ignored){}
    }

    /**
     * Reads key as a long and returns 0 when it is absent. If the stored value is an int, getLong
     * throws ClassCastException; the int is then read, saved back as a long and returned, so a
     * stored int 42 yields 42 and later calls take the plain getLong path.
     */
    private long getLongMigrateFromInt(String key) {
        try {
            return settings.getLong(key, 0);
        }
        catch (ClassCastException e) {
            // workaround for data type migration
            long value = settings.getInt(key, 0);
            // Passing a long picks the long overload, which changes the stored type, so this
            // branch runs again only if an int is written to the key later.
            saveValue(key, value);
            return value;
        }
    }

}
