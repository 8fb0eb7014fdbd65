/*
 * Keeps one process-wide list of ReaderDevice entries with a parallel list of their serial
 * numbers, which duplicate checks and containsReader consult. getInstance builds the manager
 * lazily, loads readers saved in OmcSettings and rebuilds the serial list from them. addReader,
 * updateReader and removeReader persist by rewriting the whole reader list to OmcSettings under
 * "PHAAB_READERS". reset drops the instance so the next getInstance reloads from storage.
 */
package com.brivono.lenel.omc.manager;

import android.widget.Toast;

import com.brivono.lenel.omc.CredentialSyncManager;
import com.brivono.lenel.omc.OmcSettings;
import com.brivono.lenel.omc.R;

import logging2.OmcLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class facilitates the management of readers on the mobile device
 */
public class PhaabReaderManager {
    private static volatile PhaabReaderManager instance = null;
    private ArrayList readers = new ArrayList(); // app readers
    /**
     * Holds boxed Long values, so a lookup by a long serial boxes it and matches by value; this
     * list and readers must be changed together.
     */
    private ArrayList readerSerials = new ArrayList(); // serial numbers of the app readers
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final Lock writeLock = lock.writeLock();


    private PhaabReaderManager() {
    }

    private void saveReaders() {
        OmcSettings.storeJsonArray("PHAAB_READERS", readers);
    }

    public static synchronized PhaabReaderManager getInstance() {
        try {
            if (instance == null) {
                // instance is assigned before loading, so if loading throws, the exception is only
                // logged and this same instance is returned with whatever was loaded; later calls
                // do not retry.
                instance = new PhaabReaderManager();
                if (OmcSettings.getPhaabReaders() != null &&
                        OmcSettings.getPhaabReaders().size() > 0) {
                    // The list returned by OmcSettings is used as readers directly.
                    instance.readers = OmcSettings.getPhaabReaders();
                    for (ReaderDevice reader : (ArrayList<ReaderDevice>) instance.readers) {
                        instance.readerSerials.add(ReaderDevice.serialOf(reader));
                    }
                }
            }
        } catch (Exception e) {
            OmcLog.debug("PhoneAsBadge Manager Exception: " + e.toString());
        }
        return instance;
    }

    public void addReader(ReaderDevice reader) {
        //skip null readers and readers whose serial number is already added
        if (reader != null) {
            // A duplicate serial is ignored even when the name or RSSI differ; updateReader is the
            // way to change those.
            if (!readerSerials.contains(ReaderDevice.serialOf(reader))) {
                readers.add(reader);
                readerSerials.add(ReaderDevice.serialOf(reader));
                saveReaders();
            }
        }
    }

    public void addReadersFromJson(JSONArray readersJson) throws JSONException {
        // getJSONObject, getLong and getDouble throw JSONException on a missing or non-numeric
        // field, stopping the loop with earlier readers already added and saved.
        for (int i = 0; i < readersJson.length(); i++) {
            JSONObject readerJson = readersJson.getJSONObject(i);
            String name = readerJson.get("deviceName").toString();
            long serial = readerJson.getLong("serialNumber");
            double rssi = readerJson.getDouble("lastRSSIValue");
            // Entries with serial 0 or a negative serial are skipped.
            if (name != null && serial > 0) {
                ReaderDevice reader = new ReaderDevice(name, serial, rssi);
                addReader(reader);
            }
        }
    }

    /**
     * Matches by serial. On a match the name and RSSI are taken from the new reader, and the serial
     * is written back with the same value. If no stored reader has the serial, it falls
     * back to adding.
     */
    public void updateReader(ReaderDevice newReader) {
        if (readerSerials.contains(ReaderDevice.serialOf(newReader))) {
            ReaderDevice oldReader = null;
            for (ReaderDevice reader : (ArrayList<ReaderDevice>) readers) {
                if (ReaderDevice.serialOf(newReader) == ReaderDevice.serialOf(reader)) {
                    oldReader = reader;
                    break;
                }
            }
            if (oldReader == null) {
                addReader(newReader);
            } else {
                ReaderDevice.setSerialOf(oldReader, ReaderDevice.serialOf(newReader));
                oldReader.name = newReader.getName();
                ReaderDevice.setRssiOf(oldReader, ReaderDevice.rssiOf(newReader));
                saveReaders();
            }
        } else {
            addReader(newReader);
        }
    }

    public void updateReaderFromValues(String nameTV, String serialTV, Double rssi) {
        try {
            // Any failure, such as serialTV "12a" failing Long.parseLong or a null rssi failing to
            // unbox, is caught and shown as a short toast, and nothing is stored.
            ReaderDevice newReader = new ReaderDevice(nameTV, Long.parseLong(serialTV), rssi);
            updateReader(newReader);
        } catch (Exception e) {
            Toast.makeText(CredentialSyncManager.getApplicationContext(), R.string.cant_change_reader_name, Toast.LENGTH_SHORT).show();
        }

    }

    public ArrayList getReaders() {
        return readers;
    }

    /**
     * Matches by serial, not identity, and returns the first matching index or -1; it searches the
     * list passed in, which need not be readers.
     */
    public int indexOfReader(ArrayList readers, ReaderDevice reader) {
        for (int i = 0; i < readers.size(); i++) {
            ReaderDevice x = (ReaderDevice) readers.get(i);
            if (x.getSerialNumber() == reader.getSerialNumber()) {
                return i;
            }
        }
        return -1;
    }

    public ReaderDevice findReader(long serialNumber) {
        for (ReaderDevice reader : (ArrayList<ReaderDevice>) readers) {
            if (ReaderDevice.serialOf(reader) == serialNumber) {
                return reader;
            }
        }
        return null;
    }

    /**
     * Answers from readerSerials, so a serial counts as present even if readers holds no entry for
     * it.
     */
    public boolean containsReader(long serialNumber) {
        return readerSerials.contains(serialNumber);
    }

    public void removeReader(ReaderDevice reader) {
        int index = indexOfReader(readers, reader);

        if (index >= 0 && index < readers.size()) {
            readers.remove(index);
        }

        // A long cannot narrow to the int overload, so this boxes and calls remove(Object),
        // deleting the first equal serial value rather than an index.
        readerSerials.remove(ReaderDevice.serialOf(reader));
        // Saves even when no reader matched.
        saveReaders();
    }

    public void reset() {
        // Only reset takes this lock, while getInstance synchronizes on the class. Callers still
        // holding the old manager keep using it after reset.
        writeLock.lock();
        try {
            instance = null;
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * The static accessors are package-private, so the manager can read and write every field
     * while outside code has only the getters.
     */
    public static class ReaderDevice implements Serializable {
        private String name;
        private long serialNumber;
        private double rssi;

        public ReaderDevice(String name, long serialNumber, double rssi) {
            this.name = name;
            this.serialNumber = serialNumber;
            this.rssi = rssi;
        }

        static double rssiOf(ReaderDevice reader) {
            return reader.rssi;
        }

        static long serialOf(ReaderDevice reader) {
            return reader.serialNumber;
        }

        static void setRssiOf(ReaderDevice reader, double rssi) {
            reader.rssi = rssi;
        }

        static void setSerialOf(ReaderDevice reader, long number) {
            reader.serialNumber = number;
        }

        public String getName() {
            return name;
        }

        public double getRssi() {
            return rssi;
        }

        public long getSerialNumber() {
            return serialNumber;
        }
    }
}
