/*
 * Part of the in-memory NFC tag stand-in (see MemoryTag). Robolectric's own shadow of
 * android.nfc.tech.BasicTagTechnology fakes connect/close and never marks the Tag connected, so
 * every read or write then fails with "Call connect() first!". This empty shadow takes its place
 * and lets the framework's real code run, which reaches MemoryTag through INfcTag. Register it
 * with robolectric.properties `shadows=stub.nfc.TagTechnologyShadow` or @Config(shadows = ...).
 */
package stub.nfc;

import org.robolectric.annotation.Implements;

@Implements(className = "android.nfc.tech.BasicTagTechnology")
public class TagTechnologyShadow {
}
