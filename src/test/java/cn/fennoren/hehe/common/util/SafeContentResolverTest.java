/*
 * Checks that SafeContentResolver answers with null or zero instead of passing on a provider's
 * exception. FailingProvider throws IllegalStateException from every data call and is registered
 * under the authority "failing". The test then sends query, insert, update and delete for a URI on
 * that authority through the wrapper.
 */
package cn.fennoren.hehe.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import cn.fennoren.hehe.AppHarness;
import cn.fennoren.hehe.CApp;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SafeContentResolverTest extends AppHarness {

	/**
	 * onCreate succeeds so that the provider can be registered; every other call throws, and that
	 * is the failure each resolver method must absorb.
	 */
	public static class FailingProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			throw new IllegalStateException("provider failed");
		}

		@Override
		public String getType(Uri uri) {
			throw new IllegalStateException("provider failed");
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			throw new IllegalStateException("provider failed");
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			throw new IllegalStateException("provider failed");
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			throw new IllegalStateException("provider failed");
		}
	}

	@Test
	public void answersNullOrZeroWhenTheProviderFails() {
		Robolectric.setupContentProvider(FailingProvider.class, "failing");
		Uri uri = Uri.parse("content://failing/items");
		SafeContentResolver resolver = new SafeContentResolver(CApp.sharedInstance());
		assertNull(resolver.query(uri, null, null, null, null));
		assertNull(resolver.insert(uri, new ContentValues()));
		assertEquals(0, resolver.update(uri, new ContentValues(), null, null));
		assertEquals(0, resolver.delete(uri, null, null));
	}
}
