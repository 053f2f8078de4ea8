/*
 * Declares callbacks for a section header that is inserted, removed or moved, each giving the
 * counts of items before it.
 */
package app.recyclerview.decor;

import sections.Section;

public interface SectionHeaderListener {

    void onHeaderInserted(Section section, int sectionPosition, int itemsBeforeSection);

    void onHeaderRemoved(Section section, int itemsBeforeSection);

    void onHeaderMoved(Section section, int fromItemsBeforeSection, int toItemsBeforeSection);
}
