/*
 * One table directory record, with its source and shifted offsets.
 */
package com.brimelix.pdf.util;

class DirectoryEntry
{
    int tag;
    int checksum;
    int offset;
    int newOffset;
    int length;
}
