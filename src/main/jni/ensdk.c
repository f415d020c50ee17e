/* placeholder: replaced by the SDK's SPA packet builder */
