/*
 * Fragment base class that restarts the app when it is recreated. If recreated with saved state
 * while OMCApplication.initialized is true, it calls restartApp on its host, which must be a
 * BaseLocationActivity; otherwise it clears the flag and creates normally.
 */
package app.ui

import android.app.Fragment
import android.os.Bundle
import com.brivono.lenel.omc.OMCApplication
import com.brivono.lenel.omc.ui.BaseLocationActivity
import logging2.OmcLog

abstract class RestartAwareFragment : android.app.Fragment() {

    companion object {}

    override fun onCreate(savedInstanceState: Bundle?) {
        if (savedInstanceState != null && OMCApplication.initialized) {
            super.onCreate(savedInstanceState)
            OmcLog.debug(RestartAwareFragment::class.java, "onCreate", "Restarting  app after recreating by system")
            (activity as BaseLocationActivity).restartApp()
        } else {
            // With the flag cleared, a later recreation skips the restart until the flag is set
            // true again.
            OMCApplication.initialized = false
            super.onCreate(savedInstanceState)
        }
    }
}
