// Stand-in for the Parse SDK's ParseFile: bytes saved on the in-process stand-in server under "<unique id>_<name>" and read back from it.
package com.parse;

public class ParseFile {
    String name;
    final byte[] data;
    boolean saved;

    public ParseFile(String name, byte[] data) {
        this.name = name;
        this.data = data.clone();
    }

    public String getName() {
        return name;
    }

    public void saveInBackground(SaveCallback callback) {
        Parse.server().saveFile(this);
        if (callback != null) Parse.post(() -> callback.done(null));
    }

    public void getDataInBackground(GetDataCallback callback) {
        byte[][] bytes = new byte[1][];
        ParseException e = Parse.attempt(() -> bytes[0] = (saved ? Parse.server().fileData(name) : data.clone()));
        if (callback != null) Parse.post(() -> callback.done(bytes[0], e));
    }
}
