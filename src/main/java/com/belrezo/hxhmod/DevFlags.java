package com.belrezo.hxhmod;

/**
 * Interruptores fixos de desenvolvimento. Ficam em FALSE por padrão — e devem
 * permanecer assim em qualquer jar entregue ao jogador.
 */
public final class DevFlags {
    /** Libera ferramentas internas de teste. PRODUÇÃO: false. */
    public static final boolean DEV = false;

    /**
     * Only constants here; the private constructor prevents instances.
     */
    private DevFlags() {}
}
