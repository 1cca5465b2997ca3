/*
 * Keeps page version stamps current by handing the page of every page create or update event to
 * the property updater, which writes the space and global versions onto it. The listener registers
 * itself with the event publisher in the constructor and unregisters in destroy when the container
 * disposes the bean. It therefore only receives events between construction and disposal.
 */
package eps.focuspro.variables.plugin;

import com.atlassian.confluence.event.events.content.page.PageCreateEvent;
import com.atlassian.confluence.event.events.content.page.PageUpdateEvent;
import com.atlassian.confluence.pages.Page;
import com.atlassian.event.api.EventListener;
import com.atlassian.event.api.EventPublisher;

import org.springframework.beans.factory.DisposableBean;

public class EsvEventListener implements DisposableBean {

    private EventPublisher eventPublisher;
    private EsvContentPropertyUpdater esvContentPropertyUpdater;

    public EsvEventListener(EventPublisher eventPublisher,
                            EsvContentPropertyUpdater esvContentPropertyUpdater) {
        this.eventPublisher = eventPublisher;
        this.esvContentPropertyUpdater = esvContentPropertyUpdater;
        // Registering inside the constructor means events can arrive as soon as construction
        // finishes, so both fields are assigned first.
        eventPublisher.register(this);
    }

    @EventListener
    public void pageCreateEvent(PageCreateEvent pageCreateEvent) {
        try {
            Page page = pageCreateEvent.getPage();
            esvContentPropertyUpdater.updatePageProperties(page);
        } catch (Exception e) {
            System.out.println("An Error occured saving variables into properties on Page Create Event");
            e.printStackTrace();
        }
    }

    @EventListener
    public void pageUpdateEvent(PageUpdateEvent pageUpdateEvent) {
        try {
            Page page = pageUpdateEvent.getPage();
            esvContentPropertyUpdater.updatePageProperties(page);
        } catch (Exception e) {
            System.out.println("An Error occured saving variables into properties on Page Update Event");
            e.printStackTrace();
        }
    }

    @Override
    public void destroy() throws Exception {
        // Without this call the publisher would keep delivering events to a disposed bean.
        eventPublisher.unregister(this);
    }
}
