/*
 * Opens DetailActivity for the third feed item and checks its colour, text, author and like count.
 * It then taps like and waits for the backend to hold one Comment from the current user on that
 * article.
 */
package cn.fennoren.hehe.home.controller;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ListView;
import android.widget.TextView;

import cn.fennoren.hehe.AppHarness;
import cn.fennoren.hehe.R;
import cn.fennoren.hehe.article.model.Article;
import cn.fennoren.hehe.article.model.ArticleEngine;

import com.avos.avoscloud.AVException;
import com.avos.avoscloud.AVObject;
import com.avos.avoscloud.AVQuery;
import com.avos.avoscloud.AVUser;

import org.junit.Test;

public class DetailActivityTest extends AppHarness {

	@Test
	public void showsTheArticleAndLikesIt() throws Exception {
		signInHehe();
		HomeActivity home = startApp(HomeActivity.class);
		ListView list = home.findViewById(R.id.content_list);
		waitFor("the feed", () -> list.getCount() == 6);
		Article article = (Article) list.getItemAtPosition(2);
		assertEquals("5460b2d0e4b0a1b2c3d40014", article.getObjectId());
		// DetailActivity is opened with an intent that carries no extras, so the article is handed
		// over through the engine's current article, which must be set first.
		ArticleEngine.sharedInstance().setCurrentArticle(article);

		DetailActivity detail = open(DetailActivity.class, new Intent(home, DetailActivity.class));
		assertEquals(Color.parseColor("#9b6bc7"),
				((ColorDrawable) detail.findViewById(R.id.container).getBackground()).getColor());
		assertEquals("猫咪又把花盆打翻了……", ((TextView) detail.findViewById(R.id.content)).getText().toString());
		TextView count = detail.findViewById(R.id.comment_count);
		assertEquals("0人呵呵", count.getText().toString());
		TextView author = detail.findViewById(R.id.author);
		waitFor("the author's name", () -> author.getText().toString().equals("xiaomei"));

		detail.findViewById(R.id.comment).performClick();
		// The count rises at once, before the backend write, which is why the Comment row is
		// polled for below.
		assertEquals("1人呵呵", count.getText().toString());
		// An Article object that carries only the id is enough to match the article pointer in the
		// query.
		AVObject pointer = new AVObject("Article");
		pointer.setObjectId(article.getObjectId());
		waitFor("the like on the backend", () -> {
			try {
				return new AVQuery<AVObject>("Comment").whereEqualTo("article", pointer)
						.whereEqualTo("user", AVUser.getCurrentUser()).find().size() == 1;
			} catch (AVException e) {
				throw new RuntimeException(e);
			}
		});
	}
}
