/*
 * Declares five shared string-valued Property constants, each built by Property.forString from a
 * key, a description and an empty default. Four carry overrides for DataSet-JSON identifiers; the
 * last supplies a prefix used when source columns have no itemOID of their own. The class holds no
 * state and no logic beyond these static definitions.
 */
package net.ralsania.datatable.exporter;

import net.ralsania.datatable.io.Property;

/**
 * Shared property definitions for exporters that honour metadata overrides
 * written into the DataSet-JSON metadata.
 */
public final class DefineMetadataProperties {

    /**
     * The private constructor has no callers here, so the class cannot be instantiated and is used
     * only through its static constants.
     */
    private DefineMetadataProperties() {
    }

    /**
     * The first argument is the property key that option maps are looked up by; the second is its
     * human-readable description.
     */
    public static final Property STUDY_OID = Property.forString("studyOID",
                                                                "Override for the studyOID written into the DataSet-JSON metadata.",
                                                                "");

    public static final Property METADATA_VERSION_OID = Property.forString("metaDataVersionOID",
                                                                           "Override for the metaDataVersionOID written into the DataSet-JSON metadata.",
                                                                           "");

    public static final Property METADATA_REF = Property.forString("metaDataRef",
                                                                   "Override for the metaDataRef written into the DataSet-JSON metadata.",
                                                                   "");

    public static final Property ITEM_GROUP_OID = Property.forString("itemGroupOID",
                                                                     "Override for the itemGroupOID written into the DataSet-JSON metadata.",
                                                                     "");

    /**
     * Unlike the four fields above, this is not an override of an existing value but is only
     * applied to synthesised itemOIDs.
     */
    public static final Property ITEM_OID_PREFIX = Property.forString("itemOIDPrefix",
                                                                      "Prefix for synthesised column itemOIDs when the source has none.",
                                                                      "");
}
