/*
 * Keeps one BrokerSession per device address and chooses which session type to build for a new
 * advertisement frame. getHandler looks up the map. createHandler returns an existing session or
 * builds one from a factory, from the requested connection mode, or from the frame's own
 * capabilities, then initializes and registers it. The map is guarded by its own lock, while
 * createHandler also holds the class lock so that concurrent creation for the same address is
 * serialized.
 */
package com.brivono.fs.trframework;

import java.util.ArrayList;
import java.util.HashMap;

abstract class MessageHandlerRegistry {
    /**
     * Returns null both for a null frame and for an address with no registered session.
     */
    static BrokerSession getHandler(AdvertisementFrame frame){
        BrokerSession result;
        synchronized (handlers) {
            if(frame == null || !handlers.containsKey(frame.getAddress())){
                result = null;
            }
            else{
                result = (BrokerSession) handlers.get(frame.getAddress());
            }
        }
        return result;
    }

    static BrokerSession getOrCreateHandler(AdvertisementFrame frame, DeviceRequest deviceRequest){
        // Uses no factory, so the session type comes from the request mode or the frame alone.
        return createHandler(frame, deviceRequest, null);
    }

    /**
     * The class-level lock makes the lookup, build and register steps one unit among createHandler
     * callers, so two callers cannot both build a session for the same address.
     */
    static synchronized BrokerSession createHandler(AdvertisementFrame frame, DeviceRequest deviceRequest, MessageHandlerFactory factory){
        BrokerSession result = getHandler(frame);
        if(result == null){
            if(factory != null){
                result = factory.create(frame);
            }
            else {
                final EncryptionMode desiredMode = deviceRequest != null ? deviceRequest.desiredConnectionMode : null;
                if(desiredMode != null) {
                    // A requested mode is honored only if the frame supports it; for example Ecc
                    // on a frame that is not in eight mode falls through to the fallback below.
                    // Base is the one mode accepted without any frame check.
                    if (EncryptionMode.Ecc == desiredMode && frame.isEightMode()) {
                        result = new EccSessionProtocol(frame);
                    } else if (EncryptionMode.ReducedInstructionSet == desiredMode && frame.isSixAndSevenMode()) {
                        result = new StartConnectionCommand(frame);
                    } else if (EncryptionMode.FullyEncrypted == desiredMode && frame.isSixCompatible()) {
                        result = new BrokerSession(frame);
                    } else if (EncryptionMode.PartiallyEncrypted == desiredMode && frame.isSixOnlyMode()) {
                        result = new BrokerSession(frame);
                    } else if (EncryptionMode.Base == desiredMode){
                        result = new HandshakeHandler(frame);
                    }
                }
            }

            // Fall all the way back
            if(result == null) {
                if (frame.isEightMode()) {
                    result = new EccSessionProtocol(frame);
                }
                else{
                    if(frame.isSixAndSevenMode()) {
                        result = new StartConnectionCommand(frame);
                    }
                    else{
                        result = new BrokerSession(frame);
                    }
                }
            }
            // The session is initialized before it becomes visible through the map.
            result.initialize();
            register(result);
        }
        return result;
    }

    /**
     * Returns a copy, so callers can iterate while other threads register or unregister sessions.
     */
    static ArrayList getAllHandlers(){
        synchronized (handlers) {
            return new ArrayList(handlers.values());
        }
    }

    /**
     * Keyed by the session's peripheral address and replaces any entry with that address; any
     * exception, including a null handler, is ignored without logging.
     */
    static void register(BrokerSession handler){
        try {
            synchronized (handlers) {
                handlers.put(handler.peripheral.getAddress(), handler);
            }
        }
        catch(Exception e){
        }
    }

    /**
     * Removes the entry under the session's peripheral address; failures are ignored without
     * logging.
     */
    static void unregister(BrokerSession handler){
        try{
            synchronized (handlers){
                handlers.remove(handler.peripheral.getAddress());
            }
        }
        catch(Exception e){

        }
    }

    /**
     * Raw map from device address to BrokerSession; every access in this class locks on the map
     * itself.
     */
    private final static HashMap handlers = new HashMap();

    interface MessageHandlerFactory {
        BrokerSession create(AdvertisementFrame frame);
    }

}
