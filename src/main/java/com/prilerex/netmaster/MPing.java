/*
 * Value object for one DNS server: display name, address and ping text. It is Parcelable.
 * writeToParcel writes the three strings in a fixed order, and the Parcel constructor reads them
 * back in that same order.
 */
package com.prilerex.netmaster;

import android.os.Parcel;
import android.os.Parcelable;

public class MPing implements Parcelable {

    public MPing(String serverName, String IP, String ping) {
        super();
        this.serverName = serverName;
        this.IP = IP;
        this.ping = ping;
    }

    private String serverName;
    private String IP;
    /**
     * Holds either a decimal millisecond value as text, such as "12.3", or a localized marker
     * string. Sorting parses this text.
     */
    private String ping;

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getIP() {
        return IP;
    }

    void setIP(String IP) {
        this.IP = IP;
    }

    public String getPing() {
        return ping;
    }

    void setPing(String ping) {
        this.ping = ping;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the flag set is 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel destination, int flags) {
        destination.writeString(this.serverName);
        destination.writeString(this.IP);
        destination.writeString(this.ping);
    }

    /**
     * Used by Parcel when reading MPing objects or arrays back out.
     */
    public static final Parcelable.Creator<MPing> CREATOR = new Parcelable.Creator<MPing>() {

        @Override
        public MPing createFromParcel(Parcel source) {
            return new MPing(source);
        }

        @Override
        public MPing[] newArray(int size) {
            return new MPing[size];
        }
    };

    /**
     * Constructor to convert source to MPing object
     *
     * @param source Need to be parsed in same order when writing
     */
    protected MPing(Parcel source) {
        // The read order must match writeToParcel exactly, or the fields come back swapped.
        this.serverName = source.readString();
        this.IP = source.readString();
        this.ping = source.readString();
    }

}
