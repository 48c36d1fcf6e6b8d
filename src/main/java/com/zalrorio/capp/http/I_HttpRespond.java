package com.zalrorio.capp.http;

/**
 * HTTP响应, as I_FileLoader.download(I_HttpRespond) takes it. Nothing calls its members yet, so it
 * declares none.
 */
public interface I_HttpRespond {
}
