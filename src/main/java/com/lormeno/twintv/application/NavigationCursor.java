/*
 * Path cursor into a tree of Catalog nodes: indices holds the child index chosen at each level
 * below rootNode, and depth says how many of those entries are live. push and pop only move depth
 * and write indices, while getCurrentNode, getLeafNode and buildList walk down from the root
 * through loadChildren. The dirty flag and attributes map pass on to cursors built from another
 * one, and a list given to setList replaces what buildList would compute.
 */
package com.lormeno.twintv.application;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;

import com.lormeno.twintv.data.entities.Action;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Entity;
import com.lormeno.twintv.data.entities.ScreenInfo;

public final class NavigationCursor
          implements Cloneable
{

          public NavigationCursor(ScreenInfo screeninfo, Catalog catalog, NavigationCursor navigationcursor)
          {
                    section = screeninfo;
                    rootNode = catalog;
                    // Only dirty and attributes carry over from the earlier cursor; the path
                    // starts empty at depth -1 with every index -1.
                    dirty = navigationcursor == null ? false : navigationcursor.dirty;
                    // The map reference itself is shared, so when it was already non-null, entries
                    // added through either cursor's getAttributes appear in both.
                    attributes = navigationcursor == null ? null : navigationcursor.attributes;
                    indices = new int[8];
                    for(int i = 0; i < 8; i++)
                              indices[i] = -1;
                    depth = -1;
          }

          /**
           * With copyPath false the copy keeps root, section, dirty flag and attributes but sits
           * at the root with no path; the cached list and selected item are not copied in either
           * case.
           */
          public NavigationCursor(NavigationCursor navigationcursor, boolean copyPath)
          {
                    section = navigationcursor.section;
                    rootNode = navigationcursor.rootNode;
                    dirty = navigationcursor.dirty;
                    attributes = navigationcursor.attributes;
                    indices = new int[8];
                    for(int i = 0; i < 8; i++)
                              indices[i] = -1;
                    if(copyPath)
                    {
                              for(int i = 0; i < indices.length; i++)
                                        indices[i] = navigationcursor.indices[i];
                              depth = navigationcursor.depth;
                    } else
                    {
                              depth = -1;
                    }
          }

          public final Catalog getRootNode()
          {
                    return rootNode;
          }

          public final ScreenInfo getSection()
          {
                    return section;
          }

          public final Map getAttributes()
          {
                    // Created on first use, so a cursor whose attributes were null gets a map of
                    // its own here.
                    if(attributes == null)
                              attributes = new HashMap();
                    return attributes;
          }

          public final Action getSelectedItem()
          {
                    return selectedItem;
          }

          public final void setSelectedItem(Action action)
          {
                    selectedItem = action;
          }

          /**
           * Moves one level down and records childIndex there, storing a negative index as 0. A
           * ninth push fails the assertion after depth has already been raised.
           */
          public final void push(int childIndex)
          {
                    int newDepth = depth + 1;
                    depth = newDepth;
                    boolean withinLimit;
                    if(newDepth < 8)
                              withinLimit = true;
                    else
                              withinLimit = false;
                    Assert.assertTrue(withinLimit);
                    newDepth = depth;
                    indices[newDepth] = Math.max(childIndex, 0);
          }

          public final List buildList()
          {
                    // A list set through setList takes precedence over the computed path; push and
                    // pop do not clear it.
                    if(cachedList != null)
                              return cachedList;
                    ArrayList path = new ArrayList();
                    Entity entity = rootNode;
                    int level = 0;
                    // Example: depth 1 and indices [2, 0, -1, ...] give [root, child 2, its child
                    // 0]. The walk stops at the first -1, past depth, or at a non-Catalog child,
                    // which is left out, so only Catalog nodes are returned.
                    while(true)
                    {
                              path.add((Catalog)entity);
                              if(level == indices.length || indices[level] == -1)
                                        return path;
                              entity = (Entity)((Catalog)entity).loadChildren().get(indices[level]);
                              int nextLevel = level + 1;
                              // The level > depth test keeps out indices left behind by pop: after
                              // popping to depth 0 with indices [2, 0, ...] the result is [root,
                              // child 2].
                              if(level > depth || !(entity instanceof Catalog))
                                        break;
                              level = nextLevel;
                    }
                    return path;
          }

          public final void setList(List list)
          {
                    cachedList = list;
          }

          public final Catalog getCurrentNode()
          {
                    Catalog catalog = rootNode;
                    // Follows the indices up to but not including depth, so the result is the
                    // parent of the selected entry; at depth 0 or -1 it is the root.
                    for(int i = 0; i < depth; i++)
                              catalog = (Catalog)catalog.loadChildren().get(indices[i]);

                    if(depth > 0)
                              return catalog;
                    else
                              return rootNode;
          }

          public final Entity getLeafNode()
          {
                    Entity entity = rootNode;
                    // Follows every live index, including the one at depth, so at depth -1 the
                    // root itself is returned; every node before the last must be a Catalog.
                    for(int i = 0; i <= depth; i++)
                              entity = (Entity)((Catalog)entity).loadChildren().get(indices[i]);

                    return entity;
          }

          public final int getParentIndex()
          {
                    // At depth 0 the parent is the root, which has no index, so -1 is returned.
                    if(depth > 0)
                              return indices[depth - 1];
                    else
                              return -1;
          }

          public final int getCurrentIndex()
          {
                    if(depth != -1)
                              return indices[depth];
                    else
                              return -1;
          }

          public final void setSection(ScreenInfo screeninfo)
          {
                    section = screeninfo;
          }

          public final void pop()
          {
                    // Only depth drops; the popped index stays in indices until the next push
                    // overwrites it.
                    if(depth >= 0)
                              depth = depth - 1;
          }

          public final void setDirty(boolean dirty)
          {
                    this.dirty = dirty;
          }

          public final boolean isDirty()
          {
                    return dirty;
          }

          @Override
          public final int hashCode()
          {
                    int nullHash = 0;
                    int rootHash;
                   if(rootNode == null)
                       rootHash = nullHash;
                   else
                       rootHash = rootNode.hashCode();
                   // Mixes root, current index, parent index and section. Example with null root
                   // and section at depth -1: ((31*31 - 1)*31 - 1)*31 + 0 = 922529.
                   return (((rootHash + 31) * 31 + getCurrentIndex()) * 31 + getParentIndex()) * 31 + (section != null ? section.hashCode() : nullHash);
          }

         @Override
         public final boolean equals(Object obj)
          {
                    if(this == obj)
                              return true;
                    if(obj == null)
                              return false;
                    if(getClass() != obj.getClass())
                        return false;
                   NavigationCursor that = (NavigationCursor)obj;
                   // Only the last two indices of the path are compared, so cursors that differ
                   // higher up compare equal when root and section match.
                   if(this.getParentIndex() != that.getParentIndex())
                       return false;
                   if(this.getCurrentIndex() != that.getCurrentIndex())
                       return false;
                   if (this.rootNode == null) {
                       if(that.rootNode != null)
                           return false;
                   } else if(!this.rootNode.equals(that.rootNode))
                       return false;
                   if (this.section == null) {
                       if(that.section != null)
                           return false;
                   } else if (that.section == null || !this.section.getTitle().equals(that.section.getTitle()))
                       return false;
                return true;
          }

          // Index of the last used entry in indices, -1 when at the root node.
          private int depth;
          /**
           * Lazily created by getAttributes and possibly shared with cursors built from this one.
           */
          private Map attributes;
          /**
           * Set only by setList; once non-null it is what buildList returns.
           */
          private List cachedList;
          // Child index for each level of the path below the root node.
          private int indices[];
          private boolean dirty;
          private Catalog rootNode;
          private ScreenInfo section;
          private Action selectedItem;

          public NavigationCursor(ScreenInfo screeninfo, Catalog catalog)
          {
                    this(screeninfo, catalog, null);
          }
}
