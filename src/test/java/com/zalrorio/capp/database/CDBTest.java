/*
 * Exercises the shared CDB helper on Article and User models: saving single objects and lists,
 * ordered findAll, findById, update, delete by id, deleteByWhere and dropDb. The article helper
 * builds an Article carrying only an id and a comment count. The ids helper reduces findAll
 * results to their ids, so row order can be compared as a plain list.
 */
package com.zalrorio.capp.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteConstraintException;

import cn.fennoren.hehe.AppHarness;
import cn.fennoren.hehe.article.model.Article;
import cn.fennoren.hehe.user.model.User;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class CDBTest extends AppHarness {

	private final CDB db = CDB.shareInstance();

	private static Article article(String id, long comments) {
		Article article = new Article();
		article.setObjectId(id);
		article.setCommentCount(comments);
		return article;
	}

	private List<String> ids(String orderBy, boolean asc) {
		return db.findAll(Article.class, orderBy, asc).stream().map(Article::getObjectId).collect(Collectors.toList());
	}

	@Test
	public void findAllOrdersByAColumnBothWaysAndReadsEachTypeBack() {
		Article liked = article("a", 9);
		liked.setLike(true);
		// 1234567890123 ms has a non-zero millisecond part, so reading it back unchanged shows
		// that dates keep millisecond precision.
		liked.setDownloadDate(new Date(1234567890123L));
		liked.setContent("like");
		db.save(List.of(article("b", 20), liked, article("c", 300)));
		assertEquals(List.of("a", "b", "c"), ids("commentCount", true));
		assertEquals(List.of("c", "b", "a"), ids("commentCount", false));
		// Ascending by commentCount, "a" with 9 sorts before "b" (20) and "c" (300), so get(0) is
		// the liked article.
		Article read = db.findAll(Article.class, "commentCount", true).get(0);
		assertTrue(read.isLike());
		assertEquals(1234567890123L, read.getDownloadDate().getTime());
		assertEquals("like", read.getContent());
		// "b" was saved with no like flag and no content, so these read back as false and null.
		assertFalse(db.findById("b", Article.class).isLike());
		assertNull(db.findById("b", Article.class).getContent());
	}

	@Test
	public void aDuplicateIdThrowsAndTheRowsBeforeItStay() {
		assertThrows(SQLiteConstraintException.class,
				() -> db.save(List.of(article("a", 1), article("b", 2), article("a", 3), article("c", 4))));
		assertEquals(List.of("a", "b"), ids("objectId", true));
		// A count of 1 shows the first "a" survived and was not overwritten by the duplicate's 3.
		assertEquals(1, db.findById("a", Article.class).getCommentCount());
	}

	@Test
	public void dropDbEmptiesEveryTableAndEachIsMadeAgainOnUse() {
		User user = new User();
		user.setObjectId("u1");
		db.save(user);
		db.save(article("a", 1));
		db.dropDb();
		// A null orderBy leaves the order to the database; only emptiness is checked.
		assertEquals(List.of(), ids(null, true));
		assertNull(db.findById("u1", User.class));
		// Saving after the drop must create the User table again.
		db.save(user);
		assertEquals("u1", db.findById("u1", User.class).getObjectId());
	}

	@Test
	public void updatesAndDeletesByIdAndDeleteByWhereNullDeletesAll() {
		assertNull(db.findById("a", Article.class));
		db.save(List.of(article("a", 1), article("b", 2), article("c", 3)));
		db.update(article("a", 10));
		// Deletion goes by id; the count of 99 on the passed object plays no part.
		db.delete(article("b", 99));
		// With "a" raised to 10 and "b" gone, ascending order gives c (3) then a (10).
		assertEquals(List.of("c", "a"), ids("commentCount", true));
		assertEquals(10, db.findById("a", Article.class).getCommentCount());
		// The condition is used as a SQL where clause. Only "a" at 10 exceeds 5.
		db.deleteByWhere(Article.class, "commentCount>5");
		assertEquals(List.of("c"), ids(null, true));
		// A null clause removes every row of the table.
		db.deleteByWhere(Article.class, null);
		assertEquals(List.of(), ids(null, true));
	}
}
