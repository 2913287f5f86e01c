/*
 * Builds a copy of a TrueType/OpenType font that gains a cmap table made from a caller-supplied
 * list of character-to-value pairs. importCmap checks the sfnt version, reads the table count and
 * every directory entry, and returns null if a cmap table is already listed. Otherwise it lays out
 * a larger array: the original 12-byte header, a directory one entry longer, every existing table
 * moved down by one directory entry, and a new cmap table at the end. The cmap table holds two
 * identical format 4 subtables, written by writeCmapSubtable. writeShort and writeInteger store
 * every field big-endian into the new array.
 */
package com.brimelix.pdf.util;

import java.awt.FontFormatException;
import java.nio.ByteBuffer;
import java.nio.IntBuffer;

public class CmapToTtfImporter
{
    /**
     * Four-byte big-endian tags: the sfnt version at the start of the file is matched against
     * v1ttTag, trueTag and ottoTag, and each directory entry's tag is compared with cmapTag.
     */
    public static final int cmapTag = 0x636d6170;
    public static final int ttcfTag = 0x74746366;      /* 'ttcf' */
    public static final int v1ttTag = 0x00010000;
    public static final int ottoTag = 0x4F54544F;
    public static final int trueTag = 0x74727565;
    
    /**
     * Sizes in bytes: 12 for the header before the table directory, and 16 for each directory
     * entry (tag, checksum, offset and length as four 32-bit ints).
     */
    private static final int TTCHEADERSIZE = 12;
    private static final int DIRECTORYHEADERSIZE = 12;
    private static final int DIRECTORYENTRYSIZE = 16;
    
    private static void log (String text)
    {
        System.out.println (text);
    }

    /**
     * Returns a new, larger font array with a cmap table appended, or null when the font already
     * has one; the input array is only read. Throws FontFormatException for an unknown sfnt
     * version or for a table that runs past the end of the data. char2cid must be sorted ascending
     * by its first column, because each row becomes one format 4 segment, written in array order.
     */
    public static byte[] importCmap (byte[] ttfFontData, int[][] char2cid)
        throws FontFormatException
    {
        int fileSize = ttfFontData.length;
        int headerOffset = 0;   // for ttc not implemented
        
        ByteBuffer buffer = getBlock(ttfFontData, 0, TTCHEADERSIZE);
        // ByteBuffer reads big-endian by default, which matches sfnt byte order.
        int type = buffer.getInt ();
        switch (type)
        {
            case v1ttTag:
            case trueTag:
            case ottoTag:
                // -- Read the header in order to get the table count.
                buffer = getBlock (ttfFontData, headerOffset + 4, 2);
                
                // numTables is the 16-bit field at byte 4 of the header.
                short tablesCount = buffer.getShort();
                log ("tables: " + tablesCount);
                boolean cmapFound = false;
                
                // -- Read the directory for info about each subtable.
                int dirOffset = headerOffset + DIRECTORYHEADERSIZE;
                // The view starts at the buffer's position, dirOffset, so each entry is read as
                // four consecutive ints.
                buffer = getBlock (ttfFontData, dirOffset, tablesCount * DIRECTORYENTRYSIZE);
                IntBuffer iBuffer = buffer.asIntBuffer();
                
                DirectoryEntry[] directory = new DirectoryEntry[tablesCount];
                for (int i = 0; i < tablesCount; ++i)
                {
                    directory[i] = new DirectoryEntry();
                    directory[i].tag = iBuffer.get ();
                    directory[i].checksum = iBuffer.get ();
                    directory[i].offset = iBuffer.get ();
                    directory[i].length = iBuffer.get ();
                    // This bounds check keeps the later System.arraycopy of each table's bytes
                    // inside the source array.
                    if (directory[i].offset + directory[i].length > fileSize)
                        throw new FontFormatException ("bad table, tag=" + directory[i].tag);
                    if (directory[i].tag == cmapTag) {
                        cmapFound = true;
                        directory[i].tag = 0xcafe;
                    }
                }
                if (cmapFound) {
                    log ("cmap already present");
                    return null;
                }
                
                // construct cmap table with format 4 subtables for encodings (0,3) and (3,1)
                int cmapElements = char2cid.length + 1;
                // Each format 4 subtable is a 14-byte header, a 2-byte pad and four arrays of
                // 16-bit values (endCount, startCount, idDelta, idRangeOffset), giving 16 + 8 ×
                // elements bytes. The cmap table adds a 4-byte header and two 8-byte encoding
                // records. Example: 3 mappings give 4 elements, a 48-byte subtable and a 20 + 2 ×
                // 48 = 116-byte table.
                int cmapSubTableLength = 16 + cmapElements * 8;
                int cmapTableLength = 20 + cmapSubTableLength * 2;
                
                // Adding one 16-byte directory entry moves all existing data down by 16 bytes, so
                // the old end of the data, now at fileSize + 16, is where the new cmap table
                // starts.
                int cmapOffset = fileSize + DIRECTORYENTRYSIZE;

                byte[] newData = new byte[fileSize + DIRECTORYENTRYSIZE + cmapTableLength];
                // Only the header is copied unchanged; the directory is rewritten below and the
                // table count is patched on the next line.
                System.arraycopy(ttfFontData, 0, newData, 0, DIRECTORYHEADERSIZE);
                
                
                writeShort (tablesCount + 1, newData, headerOffset + 4);

                for (int i = 0; i < directory.length; ++i) {
                    // Every table moves by exactly one directory entry and keeps its position
                    // relative to the others.
                    directory[i].newOffset = directory[i].offset + DIRECTORYENTRYSIZE;
                }
                    
                // The extra last pass writes the entry for the new cmap table, with checksum 0; it
                // has no source bytes to copy.
                for (int i = 0; i <= directory.length; ++i)
                {
                    DirectoryEntry d;
                    if (i == directory.length) {
                        d = new DirectoryEntry ();
                        d.tag = cmapTag;
                        d.checksum = 0;
                        d.newOffset = cmapOffset;
                        d.length = cmapTableLength;
                    }
                    else {
                        d = directory[i];
                    }
                    
                    writeInteger (d.tag, newData, DIRECTORYHEADERSIZE + i * DIRECTORYENTRYSIZE);
                    writeInteger (d.checksum, newData, DIRECTORYHEADERSIZE + i * DIRECTORYENTRYSIZE + 4);
                    writeInteger (d.newOffset, newData, DIRECTORYHEADERSIZE + i * DIRECTORYENTRYSIZE + 8);
                    writeInteger (d.length, newData, DIRECTORYHEADERSIZE + i * DIRECTORYENTRYSIZE + 12);

                    if (i != directory.length) {
                        System.arraycopy(ttfFontData, d.offset, newData, d.newOffset, d.length);
                    }
                }
               

                // cmap header
                writeShort (0, newData, cmapOffset);    // version
                writeShort (2, newData, cmapOffset + 2);    // number of tables
                
                // The 20 bytes are the 4-byte cmap header plus two 8-byte encoding records. Record
                // offsets are relative to the start of the cmap table, so the first subtable is at
                // 20 and the second at 20 + cmapSubTableLength.
                int offset = cmapOffset + 2 * 10;
                
                // encoding(0,3)
                writeShort (0, newData, cmapOffset + 4);    // PID
                writeShort (3, newData, cmapOffset + 6);    // EID
                writeInteger (offset - cmapOffset, newData, cmapOffset + 8);
                
                offset += cmapSubTableLength;
                // encoding(3,1)
                writeShort (3, newData, cmapOffset + 12);    // PID
                writeShort (1, newData, cmapOffset + 14);    // EID
                writeInteger (offset - cmapOffset, newData, cmapOffset + 16);                
                
                // subtable
                writeCmapSubtable (newData, cmapOffset + 2 * 10, cmapSubTableLength, cmapElements, char2cid);
                // Both encoding records point to identical subtable content stored at different
                // offsets.
                writeCmapSubtable (newData, cmapOffset + 2 * 10 + cmapSubTableLength, cmapSubTableLength, cmapElements, char2cid);
                
                return newData;
                
            default:
                throw new FontFormatException ("Unsupported sfnt");
        }
    }
    
    /**
     * Writes one format 4 subtable. Each row of char2cid becomes a one-character segment whose
     * start and end code are the character and whose idDelta maps it to the row's value. A final
     * 0xFFFF segment with delta 0 ends the list. elements is char2cid.length + 1.
     */
    private static void writeCmapSubtable (byte[] data, int offset, int length, int elements, int[][] char2cid) {
        
        writeShort (4, data, offset);    // format
        writeShort (length, data, offset + 2);    // length
        writeShort (0, data, offset + 4);    // language
        writeShort (elements * 2, data, offset + 6);    // segCountX2
        
        // searchRange, entrySelector, rangeShift
        short searchRange = (short)(2.0 * Math.pow (2.0, Math.floor (Math.log (elements) / Math.log (2.0))));
        writeShort (searchRange, data, offset + 8);
        short entrySelector = (short)(Math.log (searchRange / 2.0) / Math.log (2));
        writeShort (entrySelector, data, offset + 10);
        short rangeShift = (short)(2 * elements - searchRange);
        writeShort (rangeShift, data, offset + 12);

        for (int i = 0; i < elements; ++i) {
            int c;
            if (i < elements - 1)
                c = char2cid[i][0];
            else
                c = 0xFFFF;
            writeShort (c, data, offset + 14 + 2 * i);    // endCount
        }
        
        writeShort (0, data, offset + 14 + 2 * elements);    // pad
        
        int off = offset + 14 + 2 * elements + 2;    // startCount
        for (int i = 0; i <elements; ++i) {
            int c;
            if (i < elements - 1)
                c = char2cid[i][0];
            else
                c = 0xFFFF;
            writeShort (c, data, off + 2 * i);
            
        }

        off += 2 * elements;    // idDelta
        // idDelta is the value minus the character. writeShort keeps only the low 16 bits, so the
        // format's modulo-65536 addition gives back the value. Example: character 0x41 with value
        // 5 stores 0xFFC4, and 0x41 + 0xFFC4 = 0x10005, which wraps to 5.
        for (int i = 0; i <elements; ++i) {
            int c;
            if (i < elements - 1)
                c = char2cid[i][1] - char2cid[i][0];
            else
                c = 0x0000;
            writeShort (c, data, off + 2 * i);
        }

        off += 2 * elements;    // idRangeOffset
        // Every idRangeOffset is 0, so glyphs come from idDelta alone and no glyph index array
        // follows.
        for (int i = 0; i <elements; ++i) {
            writeShort (0, data, off + 2 * i);
        }        
    }
    
    /**
     * Stores value big-endian in four bytes starting at offset.
     */
    private static void writeInteger (int value, byte[] data, int offset) {
        data[offset] = (byte)((value >> 24) & 0xFF);
        data[offset + 1] = (byte)((value >> 16) & 0xFF);
        data[offset + 2] = (byte)((value >> 8) & 0xFF);
        data[offset + 3] = (byte)(value & 0xFF);
    }

    /**
     * Stores the low 16 bits big-endian; any higher bits of value are dropped.
     */
    private static void writeShort (int value, byte[] data, int offset) {
        data[offset] = (byte)((value >> 8) & 0xFF);
        data[offset + 1] = (byte)(value & 0xFF);
    }
    
    /**
     * Wraps the array without copying: the buffer's position is offset and size bytes are readable
     * before the limit.
     */
    private static ByteBuffer getBlock(byte[] ttfFontData, int offset, int size) {
        return ByteBuffer.wrap(ttfFontData, offset, size);
    }
}
