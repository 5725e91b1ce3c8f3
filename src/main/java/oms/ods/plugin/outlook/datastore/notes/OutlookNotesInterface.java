package oms.ods.plugin.outlook.datastore.notes;

import java.sql.Connection;

import oms.ods.plugin.outlook.datastore.GeneralDatastore;
import oms.ods.plugin.outlook.datastore.GeneralOutlookPimInterface;
import oms.ods.plugin.outlook.datastore.IOutlookDataComposer;
import oms.ods.plugin.outlook.datastore.IOutlookInterface;
import oms.ods.plugin.outlook.datastore.IOutlookOperator;
import oms.syncml.ds.client.IDatastore;

/**
 * OutlookNotesInterface is an outlook PIM interface for note data. It provides
 * datastore for note.
 */
public class OutlookNotesInterface extends GeneralOutlookPimInterface {

    /**
     * This MIME type is handed to the base interface as the data type of every note.
     */
    private static final String DATA_TYPE = "text/x-vnote";

    /**
     * Sole constructor.
     *
     * @param operator
     *            the data operator.
     * @param composer
     *            the data composer.
     * @param dateType
     *            the data type.
     */
    public OutlookNotesInterface(IOutlookOperator operator,
            IOutlookDataComposer composer, String dateType) {
        // The data type is passed through unchanged.
        super(operator, composer, dateType);
    }

    /**
     * Factory method.
     *
     * @param conn
     *            connection.
     * @return the datastore.
     */
    public static IDatastore datastore(Connection conn) {
        // create operator
        IOutlookOperator operator = new OutlookNotesOperator();
        // create data composer see vnote operator
        IOutlookDataComposer composer = new OutlookNotesComposer();
        // Each call builds its own operator and composer, so no two datastores share instances.
        IOutlookInterface outlookInterface = new OutlookNotesInterface(
                operator, composer, DATA_TYPE);
        // 3 is the notes sync source type
        return new GeneralDatastore(outlookInterface, conn, getSyncSourceId(
                conn, 3));
    }

}
