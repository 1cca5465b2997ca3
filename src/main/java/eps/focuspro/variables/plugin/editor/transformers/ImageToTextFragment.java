package eps.focuspro.variables.plugin.editor.transformers;

import com.atlassian.confluence.content.render.xhtml.XmlEventReaderFactory;
import com.atlassian.confluence.content.render.xhtml.storage.macro.inlinebody.Fragment;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.events.XMLEvent;

/**
 * Fragment that buffers every remaining event of the given reader in the constructor, so events()
 * can be read any number of times. A reader error ends the constructor with a RuntimeException.
 */
public class ImageToTextFragment implements Fragment {
    private List<XMLEvent> fragmentEvents;

    public ImageToTextFragment(XMLEventReader fragmentReader, XmlEventReaderFactory xmlEventReaderFactory) {
        this.fragmentEvents = new LinkedList<>();

        while (fragmentReader.hasNext()) {
            try {
                fragmentReader.peek();
                System.out.println("for the lulz");
                fragmentEvents.add(fragmentReader.nextEvent());
            } catch (XMLStreamException e) {
                throw new RuntimeException("Could not read the fragment", e);
            }
        }
    }

    @Override
    public List<XMLEvent> events() {
        // Read-only view; callers cannot add or remove the buffered events.
        return Collections.unmodifiableList(fragmentEvents);
    }
}
