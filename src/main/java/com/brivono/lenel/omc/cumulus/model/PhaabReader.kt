/*
 * Copies the devices held by PhaabReaderManager into PhaabReader values of name, serial number and
 * last RSSI.
 */
package com.brivono.lenel.omc.cumulus.model

import com.brivono.lenel.omc.manager.PhaabReaderManager

data class PhaabReader( val deviceName : String, val serialNumber: Long, val lastRSSIValue : Double) {

    companion object {

        fun loadReaders() : ArrayList<PhaabReader> {

            val readers : ArrayList<PhaabReader> = ArrayList<PhaabReader>()

            // Each call builds a new list in the manager's order, so later changes to the
            // manager's list don't affect lists already returned.
            for(phaabReader in PhaabReaderManager.getInstance().readers as ArrayList<PhaabReaderManager.ReaderDevice>) {
                val phaabReaderModel = PhaabReader(phaabReader.name, phaabReader.serialNumber, phaabReader.rssi)
                readers.add(phaabReaderModel)
            }

            return readers
        }

    }
}
