/*
 * Wraps the objects list of BBSPptAudio entries, with no status fields.
 */
package com.welvora.model.BBS;

import java.util.List;

public class BBSPptAudioTotal {

    private List<BBSPptAudio> objects;

    public List<BBSPptAudio> getObjects() {
        return objects;
    }
}
