package oms.ods.plugin.outlook.datastore.calendar;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Wide-char companion to ExceptionInfo. toBytes and getLength must cover the same blocks in the
 * same order.
 */
public class ExtendedException {
    /**
     * Both reserved blocks are written as a bare 4-byte size of 0 with no content.
     */
    public static final int ReservedBlockEE1Size = 0;
    public static final int ReservedBlockEE2Size = 0;
    
    //Change highlight block: written only when ChangeHighlightSize is set
    public Integer ChangeHighlightSize = 4; //4byte
    public Integer ChangeHighlightValue = 0; //4byte
    
    //Start Date/Time: The date and time when the exception would begin or did begin
    public Integer StartDateTime; //4byte
    
    //End Date/Time: The date and time when the exception would end or did end
    public Integer EndDateTime; //4byte
    
    //Original Start Date: The date and time when the original occurrence would start
    public Integer OriginalStartDate; //4byte
    
    //Wide Char Subject Length The length of the WideCharSubject
    public Short WideCharSubjectLength; //2byte
    
    public byte[] WideCharSubject;
    
    //Wide Char Location Length The length of the WideCharLocation
    public Short WideCharLocationLength; //2byte
    
    public byte[] WideCharLocation;

    public byte[] toBytes(){
        byte[] data = new byte[getLength()];
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        // ChangeHighlightSize is 4 by default, so this 8-byte block is present unless it is set to
        // null.
        if(ChangeHighlightSize != null) {
            buffer.putInt(ChangeHighlightSize);
            buffer.putInt(ChangeHighlightValue);
        }

        buffer.putInt(ReservedBlockEE1Size);

        // StartDateTime decides for all three times. EndDateTime and OriginalStartDate must be
        // non-null along with it, or unboxing throws.
        if(StartDateTime != null) {
            buffer.putInt(StartDateTime);
            buffer.putInt(EndDateTime);
            buffer.putInt(OriginalStartDate);
        }

        if(WideCharSubjectLength != null) {
            buffer.putShort(WideCharSubjectLength);
            buffer.put(WideCharSubject);
        }

        if(WideCharLocationLength != null) {
            buffer.putShort(WideCharLocationLength);
            buffer.put(WideCharLocation);
        }

        buffer.putInt(ReservedBlockEE2Size);
        return data;
    }

    public int getLength() {
        // Starts with the two reserved sizes. With the highlight, the times and a 5-char subject:
        // 8 + 8 + 12 + 2 + 10 = 40.
        int length = 8;
        if(ChangeHighlightSize != null) {
            length+=8;
        }
        if(StartDateTime != null) {
            length+=12;
        }
        if(WideCharSubjectLength != null){
            // The length counts 2-byte characters, so 5 characters take 2 + 10 bytes.
            length +=2+2*WideCharSubjectLength;
        }
        if(WideCharLocationLength != null) {
            length +=2+2*WideCharLocationLength; 
        }
        return length;
    }

    /**
     * Only the highlight block and the reserved sizes, which is 16 bytes by default.
     */
    public int getEmptyLength() {
        int length = 8;
        if(ChangeHighlightSize != null) {
            length+=8;
        }
        return length;
    }

    public byte[] getEmptyBytes() {
        byte[] data = new byte[getEmptyLength()];
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);

        if(ChangeHighlightSize != null) {
            buffer.putInt(ChangeHighlightSize);
            buffer.putInt(ChangeHighlightValue);
        }

        buffer.putInt(ReservedBlockEE1Size);
        buffer.putInt(ReservedBlockEE2Size);

        return data;
    }
}
