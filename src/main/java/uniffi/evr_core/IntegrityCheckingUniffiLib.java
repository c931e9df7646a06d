/*
 * Declares the native checksum and contract-version entry points of the evr_core library as a JNA
 * interface, so each method binds by name to the exported symbol of the same name. Every checksum
 * method takes no arguments and returns a 16-bit value for one constructor, free function, method
 * or observer callback.
 */
package uniffi.evr_core;

import com.sun.jna.Library;

public interface IntegrityCheckingUniffiLib extends Library {
    short uniffi_evr_core_checksum_constructor_audiocodec_new();

    short uniffi_evr_core_checksum_constructor_mobilesession_new();

    short uniffi_evr_core_checksum_constructor_voicesession_new();

    short uniffi_evr_core_checksum_func_create_invite();

    short uniffi_evr_core_checksum_func_inspect_invite();

    short uniffi_evr_core_checksum_method_audiocodec_decode_packet();

    short uniffi_evr_core_checksum_method_audiocodec_encode_pcm();

    short uniffi_evr_core_checksum_method_mobilesession_end();

    short uniffi_evr_core_checksum_method_mobilesession_is_active();

    short uniffi_evr_core_checksum_method_mobilesession_send_pcm();

    short uniffi_evr_core_checksum_method_mobilesession_start();

    short uniffi_evr_core_checksum_method_sessionobserver_on_audio();

    short uniffi_evr_core_checksum_method_sessionobserver_on_error();

    short uniffi_evr_core_checksum_method_sessionobserver_on_state_changed();

    short uniffi_evr_core_checksum_method_sessionobserver_on_verification_code();

    short uniffi_evr_core_checksum_method_voicesession_begin_bootstrap();

    short uniffi_evr_core_checksum_method_voicesession_begin_connecting();

    short uniffi_evr_core_checksum_method_voicesession_begin_reconnecting();

    short uniffi_evr_core_checksum_method_voicesession_end();

    short uniffi_evr_core_checksum_method_voicesession_fail();

    short uniffi_evr_core_checksum_method_voicesession_mark_connected();

    short uniffi_evr_core_checksum_method_voicesession_phase();

    short uniffi_evr_core_checksum_method_voicesession_wait_for_peer();

    /**
     * The only entry that returns an int rather than a short: the FFI contract version reported by
     * the native library.
     */
    int ffi_evr_core_uniffi_contract_version();
}
