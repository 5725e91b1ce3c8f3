/*
 * Resolves every external entity of the playlist XML to playlist.dtd in the ODS directory,
 * whatever ids are requested; if that file is missing it returns null.
 */
package oms.ods.itune;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import oms.ods.OdsUtil;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

class MyDTDEntityResolver implements EntityResolver
{
    public InputSource resolveEntity(String publicId, String systemId)
    {
    	InputSource input = null;
    	try {
			input = new InputSource(new FileInputStream(new File(OdsUtil.getOdsPath()+"playlist.dtd")));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
        return input;
    }
}
