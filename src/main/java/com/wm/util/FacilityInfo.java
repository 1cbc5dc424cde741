package com.wm.util;

/**
 * What the trace knows of one logging facility: its mnemonic, its description and the product
 * group and component its messages are reported under (null for the trace's own).
 */
public class FacilityInfo
{
    /**
     * The fields are public and can be changed after construction.
     */
    public String facilityStr;
    public String facilityDesc;
    public String facilityGroup;
    public String facilityComp;

    public FacilityInfo(String facilityStr, String facilityDesc)
    {
        // Group and component stay null, which means the trace's own.
        this(facilityStr, facilityDesc, null, null);
    }

    public FacilityInfo(String facilityStr, String facilityDesc, String facilityGroup, String facilityComp)
    {
        this.facilityStr = facilityStr;
        this.facilityDesc = facilityDesc;
        this.facilityGroup = facilityGroup;
        this.facilityComp = facilityComp;
    }
}
