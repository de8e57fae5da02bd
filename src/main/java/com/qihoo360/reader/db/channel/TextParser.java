/*
 * Parses a channel body through parseChannel, passing false as its flag.
 */
package com.qihoo360.reader.db.channel;

class TextParser extends ChannelParser {

    @Override
    public Object parse(String body) {
        return parseChannel(body, false);
    }

}
