/*
 * A message with no body: getBytes yields an empty array and valueOf ignores its input, so only
 * the command code identifies it.
 */
package net.quatenex.weixinserver.message;

public class ReadyMessage extends AbstractMessage{

    @Override
    public int getCommand() {
        return 5120;
    }

    @Override
    public byte[] getBytes() {
        return new byte[0];
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        return this;
    }

}
