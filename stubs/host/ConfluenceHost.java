// Stand-in for Confluence, the host that loads this plug-in: it reads atlassian-plugin.xml,
// creates the plug-in's components and modules by constructor injection through Spring's bean
// factory, enables the plug-in, and runs pages, actions, REST calls and servlets through its
// modules. It has no licence for the plug-in: only a test may hand in a licence manager.
package host;

import com.atlassian.activeobjects.external.ActiveObjects;
import com.atlassian.bandana.BandanaManager;
import com.atlassian.confluence.content.render.xhtml.ConversionContext;
import com.atlassian.confluence.content.render.xhtml.XMLEventFactoryProvider;
import com.atlassian.confluence.content.render.xhtml.XhtmlException;
import com.atlassian.confluence.content.render.xhtml.XmlEventReaderFactory;
import com.atlassian.confluence.content.render.xhtml.XmlOutputFactory;
import com.atlassian.confluence.content.render.xhtml.transformers.Transformer;
import com.atlassian.confluence.core.ConfluenceActionSupport;
import com.atlassian.confluence.core.ContentEntityObject;
import com.atlassian.confluence.core.DefaultSaveContext;
import com.atlassian.confluence.pages.Page;
import com.atlassian.confluence.pages.PageManager;
import com.atlassian.confluence.pages.PageUpdateTrigger;
import com.atlassian.confluence.plugins.index.api.Extractor2;
import com.atlassian.confluence.search.ConfluenceIndexer;
import com.atlassian.confluence.search.v2.SearchManager;
import com.atlassian.confluence.security.PermissionManager;
import com.atlassian.confluence.spaces.SpaceManager;
import com.atlassian.confluence.util.HtmlUtil;
import com.atlassian.confluence.util.velocity.VelocityUtils;
import com.atlassian.event.api.EventPublisher;
import com.atlassian.plugin.Plugin;
import com.atlassian.plugin.event.PluginEventManager;
import com.atlassian.plugin.event.events.PluginEnabledEvent;
import com.atlassian.sal.api.pluginsettings.PluginSettingsFactory;
import com.atlassian.upm.api.license.PluginLicenseManager;
import com.atlassian.upm.api.util.Option;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import eps.focuspro.variables.plugin.configuration.VariablesDatabaseManager;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.lang.reflect.Proxy;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.DefaultValue;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Response;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.IOUtils;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.BeanWrapperImpl;
import org.springframework.beans.factory.config.AutowireCapableBeanFactory;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.support.RootBeanDefinition;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the plug-in descriptor, builds a Spring bean factory from the host's services and the
 * descriptor's components, and then runs page saves and views, xwork actions, REST calls and
 * servlet GETs through the plug-in's modules. The constructor must run before enable, and enable
 * before any transform, action, rest or servlet call, because those calls use the transformer
 * chains, REST classes and beans that enable fills in. Transformers and extractors are created
 * once in enable. Actions, REST resources and servlets are created anew on each call by
 * constructor autowiring against the same bean factory, so all of them share its singleton
 * components. REST and servlet calls return an Answer holding the status, content type and bytes.
 */
public class ConfluenceHost {
    public final BandanaManager bandanaManager = new BandanaManager();
    public final EventPublisher eventPublisher = new EventPublisher();
    public final PluginEventManager pluginEventManager = new PluginEventManager();
    public final PluginSettingsFactory pluginSettingsFactory = new PluginSettingsFactory();
    public final SpaceManager spaceManager = new SpaceManager();
    public final PageManager pageManager = new PageManager(eventPublisher);
    public final ConfluenceIndexer confluenceIndexer = new ConfluenceIndexer();
    public final PermissionManager permissionManager = new PermissionManager();
    private final List<Object> services;
    private final DefaultListableBeanFactory beanFactory = new DefaultListableBeanFactory();
    private final Map<String, List<Transformer>> transformerChains = new HashMap<>();
    private final List<Class<?>> restResources = new ArrayList<>();
    private final Element descriptor;
    // Confluence's REST layer writes JAXB objects as JSON, naming fields as @XmlElement does.
    private final Gson gson = new GsonBuilder().setFieldNamingStrategy(field -> {
        XmlElement element = field.getAnnotation(XmlElement.class);
        return element != null && !"##default".equals(element.name()) ? element.name() : field.getName();
    }).create();

    /** The result of a REST call or a servlet request. */
    public record Answer(int status, String contentType, byte[] body) {
        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** Collects the web resources that a view asks for, as Confluence's WebResourceManager does. */
    public static class WebResourceManager {
        private final List<String> required = new ArrayList<>();

        public void requireResource(String completeKey) {
            required.add(completeKey);
        }
    }

    public ConfluenceHost(PluginLicenseManager pluginLicenseManager) throws Exception {
        descriptor = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(ConfluenceHost.class.getResourceAsStream("/atlassian-plugin.xml")).getDocumentElement();
        services = new ArrayList<>(Arrays.asList(bandanaManager, eventPublisher, pluginEventManager,
                pluginSettingsFactory, spaceManager, pageManager, confluenceIndexer, new SearchManager(pageManager), permissionManager,
                pluginLicenseManager, new XmlOutputFactory(), new XmlEventReaderFactory(), new XMLEventFactoryProvider()));
        eventPublisher.register(confluenceIndexer);
    }

    /**
     * Creates the plug-in's Active Objects tables, components and modules, then enables it.
     */
    @SuppressWarnings("unchecked")
    public void enable() throws Exception {
        List<Class<?>> entities = new ArrayList<>();
        for (Element entity : elements("entity")) {
            entities.add(Class.forName(entity.getTextContent().trim()));
        }
        services.add(new ActiveObjects(entities.toArray(new Class[0])));
        for (Element componentImport : elements("component-import")) {
            Class<?> type = Class.forName(componentImport.getAttribute("interface"));
            beanFactory.registerSingleton(componentImport.getAttribute("key"),
                    services.stream().filter(type::isInstance).findFirst().orElseThrow());
        }
        for (Element component : elements("component")) {
            RootBeanDefinition definition = new RootBeanDefinition(Class.forName(component.getAttribute("class")));
            definition.setAutowireMode(AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR);
            beanFactory.registerBeanDefinition(component.getAttribute("key"), definition);
        }
        beanFactory.preInstantiateSingletons();
        for (Element transformer : elements("transformer")) {
            transformerChains.computeIfAbsent(text(transformer, "transformerChain"), chain -> new ArrayList<>())
                    .add((Transformer) create(transformer.getAttribute("class")));
        }
        for (Element extractor : elements("extractor2")) {
            confluenceIndexer.addExtractor((Extractor2) create(extractor.getAttribute("class")));
        }
        for (Element rest : elements("rest")) {
            String restPackage = text(rest, "package");
            String pattern = "classpath*:" + restPackage.replace('.', '/') + "/*.class";
            for (Resource resource : new PathMatchingResourcePatternResolver().getResources(pattern)) {
                Class<?> type = Class.forName(restPackage + "." + resource.getFilename().replace(".class", ""));
                if (type.isAnnotationPresent(Path.class)) {
                    restResources.add(type);
                }
            }
        }
        pluginEventManager.broadcast(new PluginEnabledEvent(new Plugin(descriptor.getAttribute("key"))));
    }

    /** A component of the enabled plug-in, as the plug-in's own modules are handed it. */
    public <T> T component(Class<T> type) {
        return beanFactory.getBean(type);
    }

    public void destroy() {
        beanFactory.destroySingletons();
    }

    public Page createPage(String spaceKey, String title, String body) {
        Page page = new Page();
        page.setSpace(spaceManager.createSpace(spaceKey));
        page.setTitle(title);
        page.setBodyAsString(body);
        pageManager.saveContentEntity(page);
        return page;
    }

    /**
     * Saves what the editor sends as a new version, turned into storage format first.
     */
    public void saveFromEditor(Page page, String editorBody) throws XhtmlException {
        String storageBody = transform("editorToStorage", editorBody, page);
        pageManager.saveNewVersion(page, content -> content.setBodyAsString(storageBody),
                new DefaultSaveContext(false, true, false, PageUpdateTrigger.EDIT_PAGE));
    }

    public String view(ContentEntityObject content) throws XhtmlException {
        return transform("storageToView", content.getBodyAsString(), content);
    }

    private String transform(String chain, String body, ContentEntityObject content) throws XhtmlException {
        for (Transformer transformer : transformerChains.getOrDefault(chain, List.of())) {
            body = transformer.transform(new StringReader(body), new ConversionContext(content));
        }
        return body;
    }

    /**
     * Runs an xwork action of the descriptor, such as /admin/plugins/esv/configuration.action,
     * and renders its result view with the action as $action and the view's scripts included.
     */
    public String action(String url) throws Exception {
        URI uri = URI.create(url);
        String path = uri.getPath();
        String namespace = path.substring(0, path.lastIndexOf('/'));
        String name = path.substring(path.lastIndexOf('/') + 1).replace(".action", "");
        for (Element action : elements("action")) {
            if (!action.getAttribute("name").equals(name)
                    || !((Element) action.getParentNode()).getAttribute("namespace").equals(namespace)) {
                continue;
            }
            ConfluenceActionSupport instance = (ConfluenceActionSupport) create(action.getAttribute("class"));
            beanFactory.autowireBeanProperties(instance, AutowireCapableBeanFactory.AUTOWIRE_BY_TYPE, false);
            BeanWrapper wrapper = new BeanWrapperImpl(instance);
            parameters(uri.getRawQuery()).forEach((key, values) -> {
                if (wrapper.isWritableProperty(key)) {
                    wrapper.setPropertyValue(key, values.toArray(new String[0]));
                }
            });
            // Only validate and the action errors decide whether the action runs. Field errors and
            // the permission checks of Confluence's xwork stack are not applied here.
            instance.validate();
            if (!instance.getActionErrors().isEmpty()) {
                return "<div class=\"error\">" + HtmlUtil.htmlEncode(String.join("\n", instance.getActionErrors())) + "</div>";
            }
            String result = (String) instance.getClass().getMethod("execute").invoke(instance);
            WebResourceManager webResourceManager = new WebResourceManager();
            Map<String, Object> context = new HashMap<>();
            context.put("action", instance);
            context.put("webResourceManager", webResourceManager);
            String page = "";
            for (Element view : elements(action, "result")) {
                if (view.getAttribute("name").equals(result)) {
                    page = VelocityUtils.getRenderedTemplate(view.getTextContent().trim().substring(1), context);
                }
            }
            StringBuilder scripts = new StringBuilder();
            for (String required : webResourceManager.required) {
                for (Element webResource : elements("web-resource")) {
                    if (required.equals(descriptor.getAttribute("key") + ":" + webResource.getAttribute("key"))) {
                        for (Element resource : elements(webResource, "resource")) {
                            // Each required resource's file is inlined as a script element ahead
                            // of </body>, where Confluence would link the resources by URL
                            // instead.
                            scripts.append("<script>").append(classpathText(resource.getAttribute("location"))).append("</script>\n");
                        }
                    }
                }
            }
            int end = page.contains("</body>") ? page.lastIndexOf("</body>") : page.length();
            return page.substring(0, end) + scripts + page.substring(end);
        }
        throw new IllegalArgumentException("No action at " + url);
    }

    /**
     * Calls the REST resource method that answers the url, such as
     * /rest/esv/1.0/space-variables/settings, with the body read from JSON.
     */
    public Answer rest(String httpMethod, String url, String body) throws Exception {
        // Only the first rest module of the descriptor sets the prefix that is stripped, whereas
        // Confluence serves each rest module under its own path and version.
        Element rest = elements("rest").get(0);
        URI uri = URI.create(url);
        String path = uri.getPath().substring(("/rest" + rest.getAttribute("path") + "/" + rest.getAttribute("version")).length());
        Map<String, List<String>> query = parameters(uri.getRawQuery());
        for (Class<?> type : restResources) {
            for (Method method : type.getMethods()) {
                Path methodPath = method.getAnnotation(Path.class);
                // Any HTTP method other than GET is matched against @POST, so resource methods
                // marked @PUT or @DELETE are never reached, unlike in Confluence's JAX-RS layer.
                if (methodPath == null || !method.isAnnotationPresent("GET".equals(httpMethod) ? GET.class : POST.class)) {
                    continue;
                }
                String template = type.getAnnotation(Path.class).value() + methodPath.value();
                List<String> names = new ArrayList<>();
                Matcher name = Pattern.compile("\\{([^}]+)}").matcher(template);
                while (name.find()) {
                    names.add(name.group(1));
                }
                Matcher matcher = Pattern.compile(template.replaceAll("\\{[^}]+}", "([^/]*)")).matcher(path);
                if (!matcher.matches()) {
                    continue;
                }
                List<Object> arguments = new ArrayList<>();
                for (Parameter parameter : method.getParameters()) {
                    if (parameter.isAnnotationPresent(PathParam.class)) {
                        arguments.add(decode(matcher.group(names.indexOf(parameter.getAnnotation(PathParam.class).value()) + 1)));
                    } else if (parameter.isAnnotationPresent(QueryParam.class)) {
                        List<String> values = query.get(parameter.getAnnotation(QueryParam.class).value());
                        DefaultValue defaultValue = parameter.getAnnotation(DefaultValue.class);
                        arguments.add(values != null ? values.get(0) : defaultValue != null ? defaultValue.value() : null);
                    } else {
                        arguments.add(gson.fromJson(body, parameter.getType()));
                    }
                }
                Response response = (Response) method.invoke(create(type.getName()), arguments.toArray());
                Object entity = response.getEntity();
                String json = entity == null ? "" : entity instanceof String ? (String) entity : gson.toJson(entity);
                return new Answer(response.getStatus(), "application/json", json.getBytes(StandardCharsets.UTF_8));
            }
        }
        return new Answer(404, "text/plain", new byte[0]);
    }

    /**
     * Sends a GET request to the plug-in servlet at the url, such as /plugins/servlet/esv/image?name=x.
     */
    public Answer servlet(String url) throws Exception {
        URI uri = URI.create(url);
        Map<String, List<String>> query = parameters(uri.getRawQuery());
        for (Element servlet : elements("servlet")) {
            if (!uri.getPath().equals("/plugins/servlet" + text(servlet, "url-pattern"))) {
                continue;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            Object[] answer = {200, null};
            HttpServletRequest request = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{HttpServletRequest.class}, (proxy, method, args) -> {
                        switch (method.getName()) {
                            case "getMethod":
                                return "GET";
                            case "getParameter":
                                return query.containsKey(args[0]) ? query.get(args[0]).get(0) : null;
                            default:
                                // Every request method except getMethod and getParameter returns
                                // null, so headers, session, user and path info are absent, unlike
                                // a request from a servlet container.
                                return null;
                        }
                    });
            ServletOutputStream stream = new ServletOutputStream() {
                public void write(int b) {
                    out.write(b);
                }

                public boolean isReady() {
                    return true;
                }

                public void setWriteListener(WriteListener writeListener) {
                }
            };
            HttpServletResponse response = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                    new Class<?>[]{HttpServletResponse.class}, (proxy, method, args) -> {
                        switch (method.getName()) {
                            case "setContentType":
                                answer[1] = args[0];
                                return null;
                            case "getOutputStream":
                                return stream;
                            case "sendError":
                                answer[0] = args[0];
                                out.write(String.valueOf(args.length > 1 ? args[1] : "").getBytes(StandardCharsets.UTF_8));
                                return null;
                            default:
                                // setStatus, setHeader and the other response calls are ignored,
                                // so only sendError moves the status away from 200, where a
                                // servlet container would apply them.
                                return null;
                        }
                    });
            ((HttpServlet) create(servlet.getAttribute("class"))).service(request, response);
            return new Answer((Integer) answer[0], (String) answer[1], out.toByteArray());
        }
        return new Answer(404, "text/plain", new byte[0]);
    }

    private Object create(String className) throws ClassNotFoundException {
        return beanFactory.autowire(Class.forName(className), AutowireCapableBeanFactory.AUTOWIRE_CONSTRUCTOR, false);
    }

    private List<Element> elements(String tag) {
        return elements(descriptor, tag);
    }

    private static List<Element> elements(Element parent, String tag) {
        List<Element> found = new ArrayList<>();
        NodeList nodes = parent.getElementsByTagName(tag);
        for (int i = 0; i < nodes.getLength(); i++) {
            found.add((Element) nodes.item(i));
        }
        return found;
    }

    private static String text(Element parent, String tag) {
        return elements(parent, tag).get(0).getTextContent().trim();
    }

    private static String classpathText(String location) throws Exception {
        try (InputStream in = ConfluenceHost.class.getResourceAsStream("/" + location)) {
            return IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    private static Map<String, List<String>> parameters(String rawQuery) {
        Map<String, List<String>> parameters = new LinkedHashMap<>();
        if (rawQuery != null && !rawQuery.isEmpty()) {
            for (String pair : rawQuery.split("&")) {
                String[] parts = pair.split("=", 2);
                parameters.computeIfAbsent(decode(parts[0]), key -> new ArrayList<>()).add(parts.length > 1 ? decode(parts[1]) : "");
            }
        }
        return parameters;
    }

    private static String decode(String text) {
        return URLDecoder.decode(text, StandardCharsets.UTF_8);
    }

    /**
     * Starts the plug-in with a space key, a page body and key=value pairs, which an earlier
     * version of the plug-in kept as the space's variables; the plug-in moves them over when it is
     * enabled. Prints the page as viewed and the text the search index gets.
     */
    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.err.println("Usage: SPACE_KEY PAGE_BODY [key=value ...]");
            System.exit(2);
        }
        ConfluenceHost host = new ConfluenceHost(Option::none);
        Map<String, String> legacyVariables = new HashMap<>();
        for (String pair : Arrays.asList(args).subList(2, args.length)) {
            String[] parts = pair.split("=", 2);
            legacyVariables.put(parts[0], parts.length > 1 ? parts[1] : "");
        }
        host.spaceManager.createSpace(args[0]);
        new VariablesDatabaseManager(host.bandanaManager).save(args[0], legacyVariables);
        host.enable();
        Page page = host.createPage(args[0], "Home", args[1]);
        System.out.println("View:  " + host.view(page));
        System.out.println("Index: " + host.confluenceIndexer.getIndexedText(page));
        host.destroy();
    }
}
