package com.lormeno.twintv.data2.model.reference;

import java.util.HashMap;

/**
 * A reference to content: zw:type[/id[/childType[/childId]]][?key=value&...][#fragment], e.g.
 * "zw:channels/5/events/7", "zw:channelcatalogs/3/channels?type=subscriber" or
 * "zw:assets/7?#p1". The text is printed back as given. Query values end at '&' or '#' and are
 * not decoded; the fragment is left to the readers of the text.
 */
public final class ContentReference {

  private final String reference;

  private final Target target;

  private final HashMap parameters = new HashMap();

  public ContentReference(String reference) {
    this.reference = reference;
    String text = reference == null ? "" : reference;
    int end = text.indexOf('#');
    if (end >= 0) {
      text = text.substring(0, end);
    }
    end = text.indexOf('?');
    if (end >= 0) {
      for (String pair : text.substring(end + 1).split("&")) {
        int equals = pair.indexOf('=');
        if (equals > 0) {
          parameters.put(pair.substring(0, equals), pair.substring(equals + 1));
        }
      }
      text = text.substring(0, end);
    }
    this.target = new Target(text.startsWith("zw:") ? text.substring(3).split("/") : new String[0]);
  }

  /**
   * The path segments; never null.
   */
  public Target getTarget() {
    return target;
  }

  /**
   * The query values by key; empty, never null, without a query.
   */
  public HashMap getParameters() {
    return parameters;
  }

  /**
   * A "zw:" reference with a type, so a content provider can be asked for it.
   */
  public boolean isResolvable() {
    return target.getType() != null;
  }

  /**
   * Names one item (an id and no child segments) rather than a list.
   */
  public boolean isSingleItem() {
    return target.getId() != null && target.getChildType() == null;
  }

  /**
   * Same type, and the same id unless either has none: "zw:channels" matches "zw:channels/5".
   */
  public boolean matches(ContentReference other) {
    String type = target.getType();
    String id = target.getId();
    String otherId = other.target.getId();
    return type != null && type.equals(other.target.getType()) && (id == null || otherId == null || id.equals(otherId));
  }

  @Override
  public String toString() {
    return reference;
  }

  /**
   * The path segments of a reference; null where absent.
   */
  public static final class Target {

    private final String[] segments;

    Target(String[] segments) {
      this.segments = segments;
    }

    private String segment(int index) {
      return index < segments.length && segments[index].length() > 0 ? segments[index] : null;
    }

    public String getType() {
      return segment(0);
    }

    public String getId() {
      return segment(1);
    }

    public String getChildType() {
      return segment(2);
    }

    public String getChildId() {
      return segment(3);
    }
  }
}
