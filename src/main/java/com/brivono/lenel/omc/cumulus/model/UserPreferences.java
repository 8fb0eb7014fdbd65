/*
 * Gathers the user's reader, pathway, shake and app settings into one object for cloud backup, and
 * writes a backup's JSON sections back into the app. generateBackup fills the fields from the
 * shared managers and OmcSettings, storing settings under iOS key names through
 * CrossPlatformSettingsMapper. restore instead pushes each JSON section straight into the managers
 * and OmcSettings without touching these fields, then restarts door discovery. applyMockData fills
 * the fields with fixed sample values and also adds two readers to the shared PhaabReaderManager.
 */
package com.brivono.lenel.omc.cumulus.model;

import kotlin.jvm.internal.Intrinsics;

import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.manager.DoorScanManager;
import com.brivono.lenel.omc.manager.PathwayManager;
import com.brivono.lenel.omc.manager.PhaabReaderManager;

import logging2.OmcLog;

import app.notification.CounterStore;
import app.notification.DeviceNameCache;
import app.notification.FavouriteReader;
import app.notification.FavouriteReaderManager;
import app.notification.HiddenReaderManager;

import app.database.RequestEntry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class UserPreferences {
  private ArrayList<FavouriteReader> favorite_readers = new ArrayList<>();
  /**
   * Keyed by the iOS names from CrossPlatformSettingsMapper, the same names restoreSettings looks
   * up when a backup is read back.
   */
  private HashMap<String, Object> settings = new HashMap<>();
  private HashMap<String, String> hidden_readers = new HashMap<>();
  private ArrayList<Pathway> pathways = new ArrayList<>();
  private ArrayList<PhaabReader> phaab_readers = new ArrayList<>();
  private HashMap<String, String> renamed_readers = new HashMap<>();
  /**
   * Both shake maps hold READING_COUNT and RSSI entries, but restore reads only RSSI.
   */
  private HashMap<String, Double> shake_value_normal_readers = new HashMap<>();
  private HashMap<String, Double> shake_value_turnstile_readers = new HashMap<>();

  /**
   * Restores only keys listed in the mapper, and any other key in the JSON is ignored. A listed
   * key that is absent from the JSON leaves the current setting unchanged.
   */
  private final void restoreSettings(JSONObject settingJSONArray) throws JSONException {
    CrossPlatformSettingsMapper mapper = new CrossPlatformSettingsMapper();
    HashMap<String, String> keyMap = mapper.getAndroidiOSMap();
    Iterator<Map.Entry<String, String>> iterator = keyMap.entrySet().iterator();

    while (iterator.hasNext()) {
      Map.Entry<String, String> entry = iterator.next();
      String androidKey = entry.getKey();
      String iosKey = entry.getValue();
      OmcLog.debug("Restore  androidKey : " + androidKey);
      OmcLog.debug("Restore  iOSKey : " + iosKey);
      if (settingJSONArray.has(iosKey)) {
        Object value = settingJSONArray.get(iosKey);

        OmcLog.debug("Restore value : " + value);
        if (value != null) {
          // scanSensitivity gets its own setter only when the JSON value is an Integer. For
          // example, 3 calls setScanSensitivity(3), while 3.0 falls through to the generic setter
          // under the same Android key.
          if (androidKey.equals("scanSensitivity") && value instanceof Integer) {
            OmcSettings.setScanSensitivity(((Number) value).intValue());
          } else if (androidKey.equals("PATHWAY_SENSITIVITY") && (value instanceof Double || value instanceof Float)) {
            try {
              OmcSettings.setPathwaySensitivity(((Number) value).intValue());
            } catch (Exception e) {
              OmcLog.debug("Restore exception : " + e);
            }
          } else {
            // Every other mapped key is written back under its Android name, with the value
            // exactly as parsed from the JSON.
            OmcSettings.setSettingValue(androidKey, value);
            OmcLog.debug("androidKey: " + androidKey + ", value " + value);
          }
        }
      }
    }
  }

  /**
   * Fills the fields with fixed sample data. Unlike generateBackup it also changes shared state:
   * the two sample devices are added to the PhaabReaderManager singleton before phaab_readers is
   * loaded.
   */
  public final void applyMockData() {
    FavouriteReader firstReader = new FavouriteReader("xyz", 12345L);
    FavouriteReader secondReader = new FavouriteReader("xye", 12344L);
    this.favorite_readers.add(firstReader);
    this.favorite_readers.add(secondReader);
    // These two objects are built and then dropped; only the map puts below change this object.
    new HiddenReaderManager.HiddenReader("xyz", 12345L);
    new HiddenReaderManager.HiddenReader("xyz", 12345L);
    // Both puts use the same key, so the map ends with a single entry.
    this.hidden_readers.put("xyz", "12345");
    this.hidden_readers.put("xyz", "12345");
    PhaabReaderManager.ReaderDevice firstDevice = new PhaabReaderManager.ReaderDevice("xyz", 12345L, -90.0D);
    PhaabReaderManager.ReaderDevice secondDevice = new PhaabReaderManager.ReaderDevice("xyz1", 12346L, -91.0D);
    PhaabReaderManager.getInstance().addReader(firstDevice);
    PhaabReaderManager.getInstance().addReader(secondDevice);
    this.phaab_readers = PhaabReader.Companion.loadReaders();
    Pathway pathway = new Pathway("Morning routine");
    pathway.setConfiguredTimeInterval(30L);
    pathway.setCreatedDate("7/2/2021 4:45 PM");
    pathway.setId("P0");
    pathway.setLatitude("3.0");
    pathway.setLongitude("4.0");
    pathway.setLocationTitle("fadsf");
    pathway.setPathwayReader(this.favorite_readers);
    pathway.setPathwaySerialNumber(1625224507L);
    pathway.setRegionIdentifier("uqtkWtaq4xaJEZNJTgrdceWrSZm4wkc8");
    this.pathways.add(pathway);
    HashMap<String, String> renamedReaders = this.renamed_readers;
    renamedReaders.put("44283964", "Lobby Reader");
    this.shake_value_normal_readers.put("READING_COUNT", Double.valueOf(1.0D));
    this.shake_value_normal_readers.put("RSSI", Double.valueOf(-90.0D));
    this.shake_value_turnstile_readers.put("READING_COUNT", Double.valueOf(1.0D));
    this.shake_value_turnstile_readers.put("RSSI", Double.valueOf(-92.0D));
    // Copies the current settings the same way generateBackup does, skipping null values.
    CrossPlatformSettingsMapper mapper = new CrossPlatformSettingsMapper();
    HashMap<String, String> keyMap = mapper.getAndroidiOSMap();
    Iterator<Map.Entry<String, String>> iterator = keyMap.entrySet().iterator();

    while (iterator.hasNext()) {
      Map.Entry<String, String> entry = iterator.next();
      String androidKey = entry.getKey();
      String iosKey = entry.getValue();
      Object value = OmcSettings.getSettingValue(androidKey);
      if (value != null) {
        this.settings.put(iosKey, value);
      }
    }

  }

  /**
   * Snapshots current state for upload. Each reader, pathway and name collection is replaced from
   * its manager, while the shake maps and the settings map are updated in place. Entries from an
   * earlier call therefore stay unless they are overwritten.
   */
  public final void generateBackup() {
    this.favorite_readers = FavouriteReaderManager.getInstance().getFavouriteReaders();
    this.hidden_readers = HiddenReaderManager.getInstance().toMap();
    this.phaab_readers = PhaabReader.Companion.loadReaders();
    Pathway.Companion parser = Pathway.Companion;
    ArrayList androidPathways = PathwayManager.getInstance().getPathways();
    // Throws if the manager returns null pathways, rather than producing a backup with no
    // pathways.
    Intrinsics.checkNotNullExpressionValue(androidPathways, "get(...)");
    this.pathways = parser.fromAndroidPathways(androidPathways);
    this.renamed_readers = DeviceNameCache.getInstance().toMap();
    // READING_COUNT is always written as 1.0, and only RSSI comes from stored settings. For
    // example, a stored normal RSSI of -90 becomes -90.0.
    this.shake_value_normal_readers.put("READING_COUNT", Double.valueOf(1.0D));
    this.shake_value_normal_readers.put("RSSI", Double.valueOf((double) OmcSettings.getShakeOpenReaderRssi(CounterStore.NORMAL)));
    this.shake_value_turnstile_readers.put("READING_COUNT", Double.valueOf(1.0D));
    this.shake_value_turnstile_readers.put("RSSI", Double.valueOf((double) OmcSettings.getShakeOpenReaderRssi(CounterStore.TURNSTILE)));
    CrossPlatformSettingsMapper mapper = new CrossPlatformSettingsMapper();
    HashMap<String, String> keyMap = mapper.getAndroidiOSMap();
    Iterator<Map.Entry<String, String>> iterator = keyMap.entrySet().iterator();

    while (iterator.hasNext()) {
      Map.Entry<String, String> entry = iterator.next();
      String androidKey = entry.getKey();
      String iosKey = entry.getValue();
      Object value = OmcSettings.getSettingValue(androidKey);
      // A setting with no stored value is left out of the backup, so a later restore leaves that
      // setting untouched.
      if (value != null) {
        this.settings.put(iosKey, value);
      }
    }

  }

  /**
   * Getters return the live fields, so changes the caller makes show up in this object.
   */
  public final ArrayList<FavouriteReader> getFavorite_readers() {
    return this.favorite_readers;
  }

  public final HashMap<String, String> getHidden_readers() {
    return this.hidden_readers;
  }

  public final ArrayList<Pathway> getPathways() {
    return this.pathways;
  }

  public final ArrayList<PhaabReader> getPhaab_readers() {
    return this.phaab_readers;
  }

  public final HashMap<String, String> getRenamed_readers() {
    return this.renamed_readers;
  }

  public final HashMap<String, Object> getSettings() {
    return this.settings;
  }

  public final HashMap<String, Double> getShake_value_normal_readers() {
    return this.shake_value_normal_readers;
  }

  public final HashMap<String, Double> getShake_value_turnstile_readers() {
    return this.shake_value_turnstile_readers;
  }

  /**
   * Any section may be null and is then skipped. Each of the four manager loads has its own catch,
   * so one malformed section only logs and the others still load. The shake, pathway and settings
   * steps have no catch, so a JSONException there propagates and stops the remaining steps,
   * including the discovery restart and the upload mark.
   */
  public final void restore(JSONObject settings, JSONArray pathways, JSONArray favoriteReaders,
                            JSONArray readerDevices, JSONObject deviceNames, JSONObject hiddenReaders, JSONObject normalShakeValues, JSONObject turnstileShakeValues) throws JSONException {
    if (favoriteReaders != null) {
      try {
        FavouriteReaderManager.getInstance().loadFromJson(favoriteReaders);
      } catch (Exception e) {
        OmcLog.debug("Restoration Exeption " + e);
      }
    }

    if (readerDevices != null) {
      try {
        PhaabReaderManager.getInstance().addReadersFromJson(readerDevices);
      } catch (Exception e) {
        OmcLog.debug("Restoration Exeption " + e);
      }
    }

    if (hiddenReaders != null) {
      try {
        HiddenReaderManager.getInstance().loadFromJson(hiddenReaders);
      } catch (Exception e) {
        OmcLog.debug("Restoration Exeption " + e);
      }
    }

    if (deviceNames != null) {
      try {
        DeviceNameCache.getInstance().loadFromJson(deviceNames);
      } catch (Exception e) {
        OmcLog.debug("Restoration Exeption " + e);
      }
    }

    Double noValue = null;
    Double rssi;
    if (normalShakeValues != null) {
      rssi = noValue;
      if (normalShakeValues.has("RSSI")) {
        // getDouble throws if RSSI is not numeric. A stored -90.7 is saved as -90 after
        // truncation.
        rssi = normalShakeValues.getDouble("RSSI");
      }

      if (rssi != null) {
        OmcSettings.saveScenarioBasedShakeRssi(CounterStore.NORMAL, ((Number) rssi).intValue());
      }
    }

    if (turnstileShakeValues != null) {
      rssi = noValue;
      if (turnstileShakeValues.has("RSSI")) {
        rssi = turnstileShakeValues.getDouble("RSSI");
      }

      if (rssi != null) {
        OmcSettings.saveScenarioBasedShakeRssi(CounterStore.TURNSTILE, ((Number) rssi).intValue());
      }
    }

    if (pathways != null) {
      Pathway.Companion parser = Pathway.Companion;
      // Converts the JSON to Pathway objects and then to RequestEntry items, adding each one to
      // PathwayManager in turn.
      Iterator iterator = parser.toAndroidPathways(parser.fromJsonArray(pathways)).iterator();
      Intrinsics.checkNotNullExpressionValue(iterator, "iterator(...)");

      while (iterator.hasNext()) {
        Object next = iterator.next();
        Intrinsics.checkNotNullExpressionValue(next, "next(...)");
        RequestEntry entry = (RequestEntry) next;
        PathwayManager.getInstance().addPathway(entry);
      }
    }

    if (settings != null) {
      // Settings are restored after readers and pathways.
      this.restoreSettings(settings);
    }

    // These two calls run on every restore that gets this far, even when every section was null.
    DoorScanManager.getInstance().restartDiscovery();
    OmcSettings.markCumulusFileUpload();
  }

  /**
   * Each setter rejects a null argument through the Kotlin null check and throws instead of
   * storing it.
   */
  public final void setFavorite_readers(ArrayList<FavouriteReader> favorite_readers) {
    Intrinsics.checkNotNullParameter(favorite_readers, "<set-?>");
    this.favorite_readers = favorite_readers;
  }

  public final void setHidden_readers(HashMap<String, String> hidden_readers) {
    Intrinsics.checkNotNullParameter(hidden_readers, "<set-?>");
    this.hidden_readers = hidden_readers;
  }

  public final void setPathways(ArrayList<Pathway> pathways) {
    Intrinsics.checkNotNullParameter(pathways, "<set-?>");
    this.pathways = pathways;
  }

  public final void setPhaab_readers(ArrayList<PhaabReader> phaab_readers) {
    Intrinsics.checkNotNullParameter(phaab_readers, "<set-?>");
    this.phaab_readers = phaab_readers;
  }

  public final void setRenamed_readers(HashMap<String, String> renamed_readers) {
    Intrinsics.checkNotNullParameter(renamed_readers, "<set-?>");
    this.renamed_readers = renamed_readers;
  }

  public final void setSettings(HashMap<String, Object> settings) {
    Intrinsics.checkNotNullParameter(settings, "<set-?>");
    this.settings = settings;
  }

  public final void setShake_value_normal_readers(HashMap<String, Double> shake_value_normal_readers) {
    Intrinsics.checkNotNullParameter(shake_value_normal_readers, "<set-?>");
    this.shake_value_normal_readers = shake_value_normal_readers;
  }

  public final void setShake_value_turnstile_readers(HashMap<String, Double> shake_value_turnstile_readers) {
    Intrinsics.checkNotNullParameter(shake_value_turnstile_readers, "<set-?>");
    this.shake_value_turnstile_readers = shake_value_turnstile_readers;
  }
}
