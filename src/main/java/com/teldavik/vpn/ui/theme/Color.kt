/*
 * Holds the app's fixed palette as opaque color constants, grouped as accents, connection-status
 * colors, a dark-theme set and a light-theme set; Theme.kt maps most of them into Material 3 color
 * schemes.
 */
package com.teldavik.vpn.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Each literal is 0xAARRGGBB, so the leading FF makes every color here fully opaque.
 */
val russianRed = Color(0xFFE63946)
val russianGold = Color(0xFFDAA520)
val goldLight = Color(0xFFE8C547)
val flowerRed = Color(0xFFDC3545)

// Зелёный — подключено, оранжевый — подключение
val greenConnected = Color(0xFF4CAF50)
val orangeConnecting = Color(0xFFFF9800)
val skinBeige = Color(0xFFF5D5C0)

// Тёмная тема
val darkBackground = Color(0xFF1A1A2E)
val cardBackground = Color(0xFF16213E)
val surfaceLight = Color(0xFF0F3460)
val textPrimary = Color(0xFFF5E6D3)
val textSecondary = Color(0xFFB8A08A)

// Светлая тема
val lightBackground = Color(0xFFF8F9FA)
val lightSurface = Color(0xFFFFFFFF)
val lightSurfaceVariant = Color(0xFFF0F1F3)
/**
 * Same value as darkBackground, so light-theme text reuses the dark background shade.
 */
val lightTextPrimary = Color(0xFF1A1A2E)
val lightTextSecondary = Color(0xFF6C757D)
