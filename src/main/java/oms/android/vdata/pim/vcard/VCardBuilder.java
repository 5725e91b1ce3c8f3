package oms.android.vdata.pim.vcard;

import android.syncml.pim.VBuilder;

/**
 * Receives what a {@link VCardParser} reads: records, properties, their parameters and values.
 */
public interface VCardBuilder extends VBuilder {
}
