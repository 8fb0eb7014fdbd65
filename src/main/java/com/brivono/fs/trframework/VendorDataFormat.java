/*
 * Maps vendor data format codes from broker advertisements to named constants.
 */
package com.brivono.fs.trframework;

/**
 * This class represents the catalog of vendor data formats.
 */

enum VendorDataFormat
{
    TRBrokerAdvertisementVendorDataFormatSupra(0x01),
    TRBrokerAdvertisementVendorDataFormatEventCounter(0x02),
    TRBrokerAdvertisementVendorDataFormatEventData(0x03),
    TRBrokerAdvertisementVendorDataFormatUndefined(0xFF);

    int getCode() {
        return code;
    }

    private int code;

    static VendorDataFormat fromCode(int code){
        // Starts at null, so an unlisted code such as 0x04 returns null rather than the Undefined
        // constant, which only 0xFF selects.
        VendorDataFormat resultEnumValue = null;
        for(VendorDataFormat format: VendorDataFormat.values()){
            if(format.getCode() == code){
                resultEnumValue = format;
                break;
            }
        }
        return resultEnumValue;
    }

    VendorDataFormat(int code) {
        this.code = code;
    }
}
