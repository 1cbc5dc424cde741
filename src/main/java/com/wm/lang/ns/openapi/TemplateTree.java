/*
 * Indexes URL templates as a tree of per-segment regex patterns, so a request path can be checked
 * against all of them in one walk. buildTree splits each template on "/" and turns every segment
 * into a pattern with getRegularizedTemplate. insert threads those segments down from a shared
 * root and stores the full template on the node where it ends. getMatchingTemplates splits the
 * request the same way, and search follows every child whose pattern matches the next segment, so
 * several templates can come back.
 */
package com.wm.lang.ns.openapi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class TemplateTree {
  /**
   * Matches one "{name}" placeholder that holds no slash or brace; it is replaced by a capturing
   * group that accepts any run of non-slash characters.
   */
  public static final  String URL_TEMPLATE_REGX = "([{][^/^{^}]+[}])";
  public static final  String REGX_RESERVE_CHARS = "(?=[]\\[+&|!()^\"~*?:\\\\-\\\\$])";
  private TNode root;

  public TemplateTree(Set<String> templates) {
    buildTree(templates);
  }

  class TNode {
    /**
     * Compiled pattern for one path segment; value is set only on a node where some template's
     * last segment lands.
     */
    Pattern data;
    List<TNode> childs;
    String value;

    public TNode(Pattern data) {
      this.data = data;
    }

    public Pattern getData() {
      return data;
    }

    public void setData(Pattern data) {
      this.data = data;
    }

    public List<TNode> getChilds() {
      return childs;
    }

    public void setChilds(List<TNode> childs) {
      this.childs = childs;
    }

    public void addChild(TNode child) {
      if (childs == null) {
        childs = new ArrayList<TNode>();
      }
      childs.add(child);
    }

    public String getValue() {
      return value;
    }

    public void setValue(String value) {
      this.value = value;
    }
  }

  /**
   * Consumes data from the front as it descends, so callers must pass a list they own; it returns
   * the node, so a null subtree becomes a new chain of nodes.
   */
  private TNode insert(List<String> data, TNode node, String template) {

    if (!data.isEmpty()) {
      if (node == null) {
        String p = data.remove(0);
        Pattern pt = Pattern.compile(p);
        node = new TNode(pt);
        if (!data.isEmpty()) {
          node.addChild(insert(data, null, template));
        } else {
          node.setValue(template);
        }
      } else {
        String param = data.remove(0);
        if (node.data.pattern().equals(param)) {
          List<TNode> childs = node.getChilds();
          if (childs != null && !childs.isEmpty()) {
            boolean exist = false;
            if (!data.isEmpty()) {
              param = data.get(0);
              for (TNode nd : childs) {
                if (param.equals(nd.data.pattern())) {
                  exist = true;
                  insert(data, nd, template);
                }
              }
              if (!exist) {
                node.addChild(insert(data, null, template));
              }
            } else {
              node.setValue(template);
            }
          } else if (!data.isEmpty()) {
            node.addChild(insert(data, null, template));
          } else {
            node.setValue(template);
          }
        }
      }

    }
    return node;
  }

  private void search(List<String> data, TNode node, List<String> templates) {
    // Removes the segment this node must match; each child gets a copy of the rest, so sibling
    // branches all see the same remaining segments.
    String param = data.remove(0);
    if (node.data.matcher(param).matches()) {
      if (data.isEmpty() && node.value != null) {
        templates.add(node.value);
      }
      List<TNode> childs = node.getChilds();
      if (childs != null && !childs.isEmpty() && !data.isEmpty()) {
        param = data.get(0);
        for (TNode nd : childs) {
          if (nd.data.matcher(param).matches()) {
            search(new ArrayList<String>(data), nd, templates);
          }
        }
      }
    }
  }

  private void buildTree(Set<String> templates) {
    for (String template : templates) {
      List<String> list = new ArrayList<String>();
      list.addAll(Arrays.asList(template.split("/")));
      List<String> l = new ArrayList<String>();
      for (String s : list) {
        l.add(getRegularizedTemplate(s));
      }
      root = insert(l, root, template);
    }
  }

  public List<String> getMatchingTemplates(String uri) {
    List<String> matchingTemplates = new ArrayList<String>();
    List<String> pathParams = new ArrayList<String>();
    // Example: "/users/42" splits to "", "users", "42", and the leading empty segment matches the
    // root built from a template's own leading slash; String.split drops trailing empty strings,
    // so "/users/42/" splits the same way.
    pathParams.addAll(Arrays.asList(uri.split("/")));
    if (!pathParams.isEmpty()) {
      search(pathParams, root, matchingTemplates);
    }
    return matchingTemplates;
  }

  public static final String getRegularizedTemplate(String template) {
    String newTemplate = template.replaceAll(REGX_RESERVE_CHARS, "\\\\");
    newTemplate = newTemplate.replaceAll( URL_TEMPLATE_REGX ,"([^\\/]+)");
    return newTemplate;
  }
}
