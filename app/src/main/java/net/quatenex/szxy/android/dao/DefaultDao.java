/*
 * A concrete BasicDao2 with no members of its own beyond the inherited helpers.
 */
package net.quatenex.szxy.android.dao;

import com.selmelia.andframe.bigapple.db.BasicDao2;

public class DefaultDao extends BasicDao2 {

}
